/*
 * Holds the cloud-delivered tracking settings: the app config, clamped into fixed bounds whenever
 * it is assigned, the BIZ and TECH domains picked from a host list, and lookup maps of event rules
 * and blacklisted events. Each update builds a new map and then swaps the field reference, so
 * readers see the old or the new map, never a partial one. An empty rule or blacklist input leaves
 * the previous map in place.
 */
package app.core

import com.heytap.nearx.cloudconfig.AreaHostEntity
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.AppConfigEntity
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventBlackEntity
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventRuleEntity
import java.util.concurrent.ConcurrentHashMap

class AppCloudConfig {

    var config: AppConfigEntity = AppConfigEntity()
        set(value) {
            field = clampConfig(value)
        }
    var bizDomain: String = ""
        private set
    var techDomain: String = ""
        private set
    private var areaHosts: List<AreaHostEntity> = emptyList()


    var eventRules: Map<String, EventRuleEntity> = emptyMap()
        private set
    var eventBlacklist: Map<String, EventBlackEntity> = emptyMap()
        private set

    fun updateGlobalDomains(value: List<AreaHostEntity>) {
        value.forEach {
            // Later entries with the same tag overwrite earlier ones, and a domain absent from the
            // list keeps its previous value.
            when (it.tag) {
                "BIZ" -> bizDomain = it.host
                "TECH" -> techDomain = it.host
                else -> {
                    ContextHolder.getLogger().d("AppGlobalCloudConfig", "globalDomain tag not in [BIZ,TECH]")
                }
            }
        }
        areaHosts = value
    }

    fun updateEventRules(eventRuleList: MutableList<EventRuleEntity>) {
        if (eventRuleList.isEmpty()) return

        val result: ConcurrentHashMap<String, EventRuleEntity> = ConcurrentHashMap()
        eventRuleList.forEach {
            // The key joins type and id with an underscore, so a type of 2 and an id of 7 give
            // "2_7"; for duplicate keys the last entry wins.
            result[it.eventType + "_" + it.eventId] = it
        }
        eventRules = result
    }

    fun updateEventBlacklist(blackEventList: MutableList<EventBlackEntity>) {
        if (blackEventList.isEmpty()) return

        val result: ConcurrentHashMap<String, EventBlackEntity> = ConcurrentHashMap()
        blackEventList.forEach {
            result[it.eventType + "_" + it.eventId] = it
        }
        eventBlacklist = result
    }

    /**
     * Changes and returns the same entity, so the caller's object is altered too. Each upper bound
     * is applied before its lower bound, so if a max were below its min, the min would win. With
     * bounds of 10 and 100, a count of 500 becomes 100 and a count of 3 becomes 10.
     */
    private fun clampConfig(entity: AppConfigEntity): AppConfigEntity {
        if (entity.uploadIntervalCount > ConfigLimits.uploadIntervalCountMax()) {
            entity.uploadIntervalCount = ConfigLimits.uploadIntervalCountMax()
        }
        if (entity.uploadIntervalCount < ConfigLimits.uploadIntervalCountMin()) {
            entity.uploadIntervalCount = ConfigLimits.uploadIntervalCountMin()
        }
        if (entity.uploadIntervalTime > ConfigLimits.uploadIntervalTimeMax()) {
            entity.uploadIntervalTime = ConfigLimits.uploadIntervalTimeMax()
        }
        if (entity.uploadIntervalTime < ConfigLimits.uploadIntervalTimeMin()) {
            entity.uploadIntervalTime = ConfigLimits.uploadIntervalTimeMin()
        }
        // The start and end of the hash time window are clamped to the same bounds, each on its
        // own.
        if (entity.hashTimeFrom > ConfigLimits.hashTimeMax()) {
            entity.hashTimeFrom = ConfigLimits.hashTimeMax()
        }
        if (entity.hashTimeFrom < ConfigLimits.hashTimeMin()) {
            entity.hashTimeFrom = ConfigLimits.hashTimeMin()
        }
        if (entity.hashTimeUntil > ConfigLimits.hashTimeMax()) {
            entity.hashTimeUntil = ConfigLimits.hashTimeMax()
        }
        if (entity.hashTimeUntil < ConfigLimits.hashTimeMin()) {
            entity.hashTimeUntil = ConfigLimits.hashTimeMin()
        }
        if (entity.hashUploadIntervalCount > ConfigLimits.hashUploadIntervalCountMax()) {
            entity.hashUploadIntervalCount = ConfigLimits.hashUploadIntervalCountMax()
        }
        if (entity.hashUploadIntervalCount < ConfigLimits.hashUploadIntervalCountMin()) {
            entity.hashUploadIntervalCount = ConfigLimits.hashUploadIntervalCountMin()
        }
        return entity
    }
}
