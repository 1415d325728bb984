// Stand-in for the vendor tracking SDK's (heytap nearx track) event: properties added, then
// committed to a module's context, which records it nowhere.
package com.heytap.nearx.track.event

import com.heytap.nearx.track.TrackContext

class TrackEvent(val category: String, val eventId: String) {
    private val properties = LinkedHashMap<String, String>()

    fun add(key: String, value: String): TrackEvent {
        properties[key] = value
        return this
    }

    fun commit(context: TrackContext) {
    }
}
