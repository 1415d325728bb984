/*
 * Holds one datagram socket opened through a replaceable SocketProvider; isConnected shows whether
 * connect has run since the last close.
 */
package app.core

import java.net.DatagramSocket
import java.net.SocketException

abstract class UdpSocketWrapper {

    companion object {
        private val defaultSocketFactory: SocketProvider = DefaultSocketFactory()
    }

    var socketFactory: SocketProvider = Companion.defaultSocketFactory

    var socket: DatagramSocket? = null

    var isConnected = false

    private var timeout = 0

    fun close() {
        socket?.close()
        socket = null
        isConnected = false
    }

    @Throws(SocketException::class)
    fun connect() {
        socket = socketFactory.openSocket()
        socket!!.soTimeout = timeout
        isConnected = true
    }

    /**
     * The value is only stored here, and connect applies it, so set it before connecting; the
     * default 0 means receives block with no timeout.
     */
    fun setTimeout(timeout: Int) {
        this.timeout = timeout
    }
}
