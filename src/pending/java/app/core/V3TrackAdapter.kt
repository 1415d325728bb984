/*
 * Sends a tracking event through TrackApi after logging the event data as formatted JSON. In debug
 * mode, for appId 20214 only, it also appends the data to a local file.
 */
package app.core

import com.oplus.nearx.track.TrackApi
import org.json.JSONObject

class V3TrackAdapter(private val logger: AppLogger) : TrackAdapterBase()  {
    override fun track(appId: Int, categoryId: String, eventId: String) {
        val json = JsonFormatter.format(JSONObject(data as Map<*, *>).toString())
        logger.info("TrackAdapter", "V3TrackAdapter.track $json")
        if (debugEnabled && 20214L.toString() == appId.toString()) {
            DebugFileWriter.appendLine("/data/data/com.heytap.okhttp.demo/files/stat_20214","eventID:$eventId $json")
        }

        // TrackInitializer runs on the first track call only, before that event is sent.
        if (!initialized) {
            initialized = true
            TrackInitializer.init()
        }

        TrackApi.u.f(appId).F(categoryId, eventId, JSONObject(data as Map<*, *>))
    }
}
