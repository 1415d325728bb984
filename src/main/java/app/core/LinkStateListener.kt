package app.core

import com.heytap.connect.TapConnection

/**
 * The steps of a long connection that its event handler hears from the connector, the channel
 * handlers and the message processors.
 */
interface LinkStateListener {
    fun onConnectStart(connection: TapConnection)

    fun onChannelActive(connection: TapConnection)

    fun onChannelInactive(connection: TapConnection)

    /** [state] is the step the connect has reached (6: the CONNECT message is being sent). */
    fun onStateChanged(connection: TapConnection, state: Int)

    fun onHeartbeat(connection: TapConnection)

    /** Whether the peer still answers: a heartbeat reply says yes, a read timeout says no. */
    fun disconnect(connection: TapConnection, available: Boolean)

    fun onMessageFailed(messageId: String, code: Int, message: String)

    fun acknowledge(messageId: String)

    fun storeMessage(messageId: String, message: Any)

    fun recordOutgoing(message: Message)

    /** [listener] runs each time the connection has reached an address. */
    fun addOnIpAcquiredListener(listener: () -> Unit)
}
