// Stand-in for the vendor HTTP DNS core. No DNS server is asked: r() (start-up) has nothing to
// fetch, so callers keep to local DNS; gslbStore() only keeps the GSLB values pushed to it.
// The env, config and trace arguments are typed Any until the project's classes are in the build.
// It keeps the per-host retry counts of the project's RetryCounter, under which it is registered.
package com.heytap.httpdns

import android.content.SharedPreferences
import app.core.RetryCounter
import com.heytap.nearx.taphttp.core.HeyCenter
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService

class HttpDnsCore(
    val center: HeyCenter,
    val env: Any,
    val dnsConfig: Any,
    val extDnsConfig: Any,
    val dao: HttpDnsDao,
    val preferences: SharedPreferences,
    val traceStore: Any?,
    val executor: ExecutorService
) : RetryCounter() {
    /** Starts HTTP DNS; the stand-in has no server list to load. */
    fun r() {
    }

    /** The GSLB settings per url, as the cloud config pushes them. */
    class GslbStore {
        private val values = ConcurrentHashMap<String, String>()

        fun updateGslb(url: String, value: String) {
            values[url] = value
        }
    }

    private val gslbStore = GslbStore()

    fun gslbStore(): GslbStore? = gslbStore
}
