// Stand-in for the tracking SDK's per-app entry point (TrackApi). Events are kept nowhere and
// sent nowhere; f() gives the one instance of an app id.
package com.oplus.nearx.track

import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

class TrackApi private constructor(val appId: Long) {
    /** The largest size, in bytes, of the app's local event database. */
    fun q(): Long = MAX_DATABASE_SIZE

    /** Tracks one event of [categoryId]; the stand-in drops it. */
    fun F(categoryId: String, eventId: String, properties: JSONObject): Boolean = false

    companion object u {
        private const val MAX_DATABASE_SIZE = 10L * 1024 * 1024
        private val apis = ConcurrentHashMap<Long, TrackApi>()

        @JvmStatic
        fun f(appId: Long): TrackApi = apis.getOrPut(appId) { TrackApi(appId) }

        @JvmStatic
        fun f(appId: Int): TrackApi = f(appId.toLong())
    }
}
