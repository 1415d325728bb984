// Stand-in for the vendor tracking SDK's (heytap nearx track) per-module context.
package com.heytap.nearx.track

import java.util.concurrent.ConcurrentHashMap

class TrackContext private constructor(val moduleId: Long) {
    companion object {
        private val contexts = ConcurrentHashMap<Long, TrackContext>()

        @JvmStatic
        fun get(moduleId: Long): TrackContext = contexts.getOrPut(moduleId) { TrackContext(moduleId) }

        @JvmStatic
        fun get(moduleId: Int): TrackContext = get(moduleId.toLong())
    }
}
