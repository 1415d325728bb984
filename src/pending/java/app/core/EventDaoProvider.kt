/*
 * Implements EventDao by forwarding each operation through ContentResolver.call to the provider
 * behind TrackAuthority.contentUri, naming the operation by method string. Every request bundle
 * carries the appId given at construction. Inserts and removals send each TrackEntity as a JSON
 * string, and queries add filters that EventConverter derives from the entity class. Any Throwable
 * is logged and turned into 0 or null, so callers cannot tell a failed call from an empty result.
 */
package app.core

import android.content.Context
import android.os.Bundle

import com.oplus.nearx.track.internal.utils.Logger

class EventDaoProvider(
        private val appId: Long,
        private val context: Context,
) : EventDao {

  /**
   * Returns the count the provider reports under "count", or 0 when the call returns no bundle or
   * throws.
   */
  override fun insertEvents(data: List<TrackEntity>): Int {
    return try {
      val events =
              arrayListOf<String>().apply {
                // Each entity is serialized to a JSON string, so the provider receives one
                // ArrayList of plain strings.
                data.forEach { track -> add(EventConverter.toJsonString(track).toString()) }
              }
      context
              .contentResolver
              .call(
                      TrackAuthority.contentUri,
                      "insertEvent",
                      null,
                      Bundle().apply {
                        putLong("appId", appId)
                        putStringArrayList("eventList", events)
                      }
              )
              ?.getIntOrDefault("count") ?: 0
    } catch (t: Throwable) {
      getLogger().b(TAG, "insertEvent: error=$t")
      0
    }
  }

  /**
   * Besides dataType, the count is filtered by eventNetType and uploadType values that
   * EventConverter computes from the given class.
   */
  override fun queryEventCount(dataType: Int, clazz: Class<*>): Int = try {
      context
              .contentResolver
              .call(
                      TrackAuthority.contentUri,
                      "queryEventCount",
                      null,
                      Bundle().apply {
                        putLong("appId", appId)
                        putInt("dataType", dataType)
                        putInt("eventNetType", EventConverter.eventNetType(clazz))
                        putInt("uploadType", EventConverter.uploadType(clazz))
                      }
              )
              ?.getIntOrDefault("count") ?: 0
    } catch (t: Throwable) {
      getLogger().b(TAG, "queryEventCount: error=$t")
      0
    }

  /**
   * Entities are serialized exactly as in insertEvents, and the provider's "count" reply is
   * returned, or 0 on null or failure.
   */
  override fun removeEvents(data: List<TrackEntity>): Int {
    return try {
      val events =
              arrayListOf<String>().apply {
                for (track in data) {
                  add(EventConverter.toJsonString(track).toString())
                }
              }
      context
              .contentResolver
              .call(
                      TrackAuthority.contentUri,
                      "removeEvent",
                      null,
                      Bundle().apply {
                        putLong("appId", appId)
                        putStringArrayList("eventList", events)
                      }
              )
              ?.getIntOrDefault("count") ?: 0
    } catch (t: Throwable) {
      getLogger().b(TAG, "removeEvent: error=$t")
      0
    }
  }

  /**
   * Pages by startIndex and limit with the same class-derived filters as queryEventCount. A
   * missing or empty queryData list gives null rather than an empty list. Strings that
   * EventConverter cannot turn back into entities are dropped by mapNotNull.
   */
  override fun queryEvents(startIndex: Long, limit: Int, dataType: Int, clazz: Class<*>): List<TrackEntity>? {
    return try {
      context
              .contentResolver
              .call(
                      TrackAuthority.contentUri,
                      "queryEvent",
                      null,
                      Bundle().apply {
                        putLong("appId", appId)
                        putLong("startIndex", startIndex)
                        putInt("limit", limit)
                        putInt("dataType", dataType)
                        putInt("eventNetType", EventConverter.eventNetType(clazz))
                        putInt("uploadType", EventConverter.uploadType(clazz))
                      }
              )
              ?.getStringArrayListOrNull("queryData")
              ?.takeIf { it.isNotEmpty() }
              ?.mapNotNull { EventConverter.toTrackEntity(it) }
    } catch (t: Throwable) {
      getLogger().b(TAG, "queryEvent: error=$t")
      null
    }
  }

  companion object {
    private const val TAG = "TrackEventDaoProviderImpl"
  }
}
