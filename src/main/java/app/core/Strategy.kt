package app.core

import java.net.Inet4Address
import java.net.Inet6Address
import java.net.InetAddress

/**
 * The IP strategy of a host, as the host config names it: "ipv4" keeps only IPv4 addresses,
 * "ipv6" only IPv6 ones; "default" and any other text keep every address.
 */
enum class Strategy(val text: String) {
    DEFAULT("default"),
    IPV4("ipv4"),
    IPV6("ipv6");

    /** The addresses this strategy allows, in their order. */
    fun filter(addresses: List<InetAddress>): List<InetAddress> = when (this) {
        IPV4 -> addresses.filterIsInstance<Inet4Address>()
        IPV6 -> addresses.filterIsInstance<Inet6Address>()
        DEFAULT -> addresses.toList()
    }

    companion object {
        fun parse(text: String): Strategy =
            values().firstOrNull { it.text.equals(text.trim(), ignoreCase = true) } ?: DEFAULT
    }
}
