package app.core

/**
 * The DNS server hosts of the long connection per environment. Each is a setting (a system
 * property); unset, it is this machine, so no run reaches an outside address.
 */
object HostUrls {
    const val TEST_HOST_SETTING = "mydevices.connect.dns.testHost"
    const val RELEASE_HOST_SETTING = "mydevices.connect.dns.releaseHost"
    private const val LOCAL_HOST = "127.0.0.1"

    fun testHost(): String = System.getProperty(TEST_HOST_SETTING) ?: LOCAL_HOST

    fun releaseHost(): String = System.getProperty(RELEASE_HOST_SETTING) ?: LOCAL_HOST
}
