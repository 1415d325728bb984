// Stand-in for the vendor HTTP DNS device resource: holds the GSLB key the DNS server hands out.
package com.heytap.httpdns.env

class DeviceResource {
    @Volatile
    private var gslbKey: String? = null

    /** Keeps the GSLB key from a server response. */
    fun i(key: String?) {
        gslbKey = key
    }

    /** The GSLB header value for a request to [url]. */
    fun j(url: String): String = gslbKey.orEmpty()

    /** The GSLB key last received. */
    fun k(): String = gslbKey.orEmpty()
}
