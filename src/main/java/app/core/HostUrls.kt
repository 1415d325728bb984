package app.core

import java.net.URI

/**
 * The hosts of the servers per environment (the long connection's DNS server, the cloud config, the
 * IoT API and cloud). Each is a setting (a system property, "host" or "host:port"); unset, it is this
 * machine, so no run reaches an outside address.
 */
object HostUrls {
    const val TEST_HOST_SETTING = "mydevices.testHost"
    const val RELEASE_HOST_SETTING = "mydevices.releaseHost"
    private const val LOCAL_HOST = "127.0.0.1"

    @JvmStatic
    fun testHost(): String = System.getProperty(TEST_HOST_SETTING) ?: LOCAL_HOST

    @JvmStatic
    fun releaseHost(): String = System.getProperty(RELEASE_HOST_SETTING) ?: LOCAL_HOST

    /** The port that a host setting names ("host:port"), else [defaultPort]. */
    @JvmStatic
    fun port(host: String, defaultPort: Int): Int = URI("//$host").port.takeIf { it != -1 } ?: defaultPort
}
