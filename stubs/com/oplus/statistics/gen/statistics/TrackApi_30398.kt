// Stand-in for the tracking API that the statistics track plugin generates for module 30398:
// init() and event trackers that record nothing remotely.
package com.oplus.statistics.gen.statistics

import android.content.Context

object TrackApi_30398 {
    @Volatile
    private var context: Context? = null

    @JvmStatic
    fun init(context: Context) {
        this.context = context.applicationContext ?: context
    }

    class CommonTracker private constructor(val logTag: String, val eventId: String) {
        private val properties = LinkedHashMap<String, String>()

        fun add(map: Map<String, String>): CommonTracker {
            properties.putAll(map)
            return this
        }

        /** Ends the event; the stand-in sends it nowhere. */
        fun commit() {
        }

        companion object {
            @JvmStatic
            fun obtain(logTag: String, eventId: String): CommonTracker = CommonTracker(logTag, eventId)
        }
    }
}
