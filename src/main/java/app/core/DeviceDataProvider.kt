package app.core

import com.oplus.mydevices.domain.entities.cards.QuickCardDeviceData

/** The quick-app cards' device data, by device id (DeviceDataCacheManager keeps it). */
interface DeviceDataProvider {
    /** The data of the devices with these ids, in their order; ids without data are left out. */
    suspend fun getDeviceDataBatch(deviceIds: List<String>): List<QuickCardDeviceData>
}
