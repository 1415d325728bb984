/*
 * Reports smart-home device scans, binds, card displays and clicks to an optional statistics API,
 * serializing device data to JSON through the device mapper. Device counts and last scan times for
 * locations 1, 2 and 3 are persisted in the card store. The last times are mirrored in a
 * concurrent map that initLastScanTimes fills from the store. observeDeviceCount uses that map to
 * limit scan reports to one per location per day of year. When the API could not be created, every
 * report is skipped silently while the store is still updated.
 */
package app.core

import com.heytap.mydevices.statistics.Statistics
import com.heytap.mydevices.statistics.bean.SmartHomeBindBean
import com.heytap.mydevices.statistics.bean.SmartHomeClickBean
import com.heytap.mydevices.statistics.bean.SmartHomeDisplayBean
import com.heytap.mydevices.statistics.bean.SmartHomeScanBean
import com.heytap.mydevices.statistics.bean.SmartHomeScanResult
import com.heytap.mydevices.statistics.ports.SmartHomeCardStatistics
import com.heytap.smarthome.iot.api.mydevice.bean.ComponentExtra
import com.heytap.smarthome.iot.api.mydevice.bean.ComponentExtraStrBean
import com.oplus.mydevices.CardsApplication
import com.oplus.mydevices.domain.entities.device.DeviceInfo
import java.util.Calendar
import java.util.concurrent.ConcurrentHashMap

class SmartHomeStatistics(
    private val statistics: SmartHomeCardStatistics? = Statistics.createApi(SmartHomeCardStatistics::class.java),
    val smartHomeDeviceCounter: SmartHomeCardStore = SmartHomeCardStore(CardsApplication.getAppContext())
) {
    private val lastScanTimes: ConcurrentHashMap<String, Long> = ConcurrentHashMap()

    /**
     * Until this runs, lookups in observeDeviceCount fall back to a last time of 0, the epoch.
     */
    fun initLastScanTimes() {
        for (location in listOf("1", "2", "3")) {
            lastScanTimes[location] = smartHomeDeviceCounter.getTime(location)
        }
    }

    fun observeDeviceCount(count: Int, location: String): Boolean {
        val logger = Logger2.logger
        logger.debugWithTag("SmartHomeStatistics", "observe all smart home device count: $count, location: $location")
        smartHomeDeviceCounter.setCount(location, count)
        val lastTime = lastScanTimes[location] ?: 0L
        val currentDate = Calendar.getInstance()
        val lastDate = Calendar.getInstance()
        lastDate.timeInMillis = lastTime
        // Only the day of year is compared: a last scan on day 120 and a call on day 121 send a
        // report, while a second call on day 121 does not.
        if (lastDate.get(Calendar.DAY_OF_YEAR) != currentDate.get(Calendar.DAY_OF_YEAR)) {
            val countA = smartHomeDeviceCounter.getCount("1")
            val countB = smartHomeDeviceCounter.getCount("2")
            val countC = smartHomeDeviceCounter.getCount("3")
            // Because this returns before the time is marked, a later call on the same day checks
            // again once any location has devices.
            if (countA == 0 && countB == 0 && countC == 0) {
                logger.debugWithTag("SmartHomeStatistics", "no smart home device.")
                return false
            }
            val statisticsApi = statistics
            if (statisticsApi != null) {
                val result = SmartHomeScanResult(countA, countB, countC)
                val resultJson = JsonUtils.toJson2(result) ?: ""
                statisticsApi.deviceScan(SmartHomeScanBean(System.currentTimeMillis().toString(), resultJson))
            }
            val currentTime = System.currentTimeMillis()
            // Only this location's time is updated, so another location can still trigger its own
            // report, carrying all three counts, on the same day.
            lastScanTimes[location] = currentTime
            smartHomeDeviceCounter.markTime(location, currentTime)
            return true
        }
        return false
    }

    fun bindDevice(device: Device, location: String) {
        Logger2.logger.debugWithTag("SmartHomeStatistics", "bindDevice.")
        // The cast requires a DeviceInfo; any other Device throws ClassCastException.
        val info = DeviceMapper.toCardInfo(device as DeviceInfo)
        val statisticsApi = statistics
        if (statisticsApi != null) {
            val json = JsonUtils.toJson2(info) ?: ""
            statisticsApi.bindDevice(SmartHomeBindBean(System.currentTimeMillis().toString(), location, json))
        }
    }

    fun cardDisplay(location: String, devices: List<DeviceInfo>) {
        Logger2.logger.debugWithTag("SmartHomeStatistics", "cardDisplay.")
        val deviceList = devices.map { DeviceMapper.toCardInfo(it) }
        val json = JsonUtils.toJson2(deviceList)
        // Unlike the other reports, a failed serialization skips the display report instead of
        // sending an empty string.
        if (json != null) {
            val display = SmartHomeDisplayBean(location, System.currentTimeMillis().toString(), json)
            val statisticsApi = statistics
            statisticsApi?.cardDisplay(display)
        }
    }

    fun clickDevice(
        device: Device,
        clickType: String,
        cardLocation: String,
        clickDetails: String,
        componentExtra: String?
    ) {
        Logger2.logger.debugWithTag("SmartHomeStatistics", "clickDevice.")
        val card = DeviceMapper.toCardInfo(device as DeviceInfo)
        var details = clickDetails
        // The details are replaced only when clickDetails parses as a ComponentExtra, its extra
        // parses as a ComponentExtraStrBean, and both the mapping and the serialization succeed; a
        // null at any step keeps the original clickDetails.
        if (componentExtra != null) {
            val extra = JsonUtils.fromJson2(clickDetails, ComponentExtra::class.java) as ComponentExtra?
            val strBean = extra?.extra?.let { JsonUtils.fromJson2(it, ComponentExtraStrBean::class.java) as ComponentExtraStrBean? }
            if (strBean != null) {
                val mapped = DeviceMapper.toClickDetails(strBean, componentExtra)
                if (mapped != null) {
                    val json = JsonUtils.toJson2(mapped)
                    if (json != null) {
                        details = json
                    }
                }
            }
        }
        val statisticsApi = statistics
        if (statisticsApi != null) {
            val clickBean = SmartHomeClickBean(
                System.currentTimeMillis().toString(),
                cardLocation,
                JsonUtils.toJson2(card) ?: "",
                clickType,
                details
            )
            statisticsApi.clicked(clickBean)
        }
    }
}
