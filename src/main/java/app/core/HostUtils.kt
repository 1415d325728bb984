package app.core

import java.net.Inet6Address
import java.net.InetAddress

/**
 * Checks on host strings: literal IPv4 or IPv6 addresses, and domain names.
 */
object HostUtils {

    private val IPV4 = Regex("^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$")

    @JvmStatic
    fun isIpv4Address(host: String?): Boolean = host != null && IPV4.matches(host)

    /** A literal IPv6 address (a string with ':' is never looked up as a name). */
    @JvmStatic
    fun isIpv6Address(host: String?): Boolean {
        if (host == null || !host.contains(':')) return false
        return try {
            InetAddress.getByName(host) is Inet6Address
        } catch (e: Exception) {
            false
        }
    }

    @JvmStatic
    fun isIpAddress(host: String?): Boolean = isIpv4Address(host) || isIpv6Address(host)

    @JvmStatic
    fun isValidIp(host: String?): Boolean = isIpAddress(host)

    /** A host name that is not a literal address. */
    @JvmStatic
    fun isDomain(host: String?): Boolean = !host.isNullOrBlank() && !isIpAddress(host)

    /** The bytes of a literal IPv4 or IPv6 address. */
    @JvmStatic
    fun toAddressBytes(ip: String): ByteArray {
        if (isIpv4Address(ip)) {
            return ip.split('.').map { it.toInt().toByte() }.toByteArray()
        }
        require(isIpv6Address(ip)) { "not an IP address: $ip" }
        return InetAddress.getByName(ip).address
    }
}
