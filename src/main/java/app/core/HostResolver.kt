/*
 * Resolves a hostname to all of its addresses behind a replaceable interface; SYSTEM uses
 * InetAddress.getAllByName and rethrows a NullPointerException from that call as an
 * UnknownHostException.
 */
package app.core

import java.net.InetAddress
import java.net.UnknownHostException

interface HostResolver {
    fun lookup(hostname: String): List<InetAddress>

    companion object {
        val SYSTEM: HostResolver = SystemResolver()

        class SystemResolver : HostResolver {
            override fun lookup(hostname: String): List<InetAddress> {
                try {
                    // An UnknownHostException thrown by getAllByName itself is not caught here and
                    // reaches the caller unchanged.
                    return InetAddress.getAllByName(hostname).asList()
                } catch (e: NullPointerException) {
                    // a failed lookup may surface as a NullPointerException on some systems
                    val unknownHostException =
                        UnknownHostException("Broken system behaviour for dns lookup of $hostname")
                    unknownHostException.initCause(e)
                    throw unknownHostException
                }

            }
        }
    }

}
