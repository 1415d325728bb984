package app.core

import com.oplus.mydevices.domain.entities.cards.DataResult
import kotlinx.coroutines.flow.SharedFlow

/**
 * The device cards of the :cards process: read from the local store, refreshed, paused and
 * resumed through the main process.
 */
interface DeviceRepository {
    suspend fun getAllDevices(): List<Device>
    suspend fun getDevice(deviceId: String): Device?
    suspend fun refreshAllDevices()
    fun observeDevices(): SharedFlow<DataResult<List<Device>>>
    suspend fun pauseDevices(deviceIds: List<String>, visibleCardCount: Int)
    suspend fun refreshDevice(deviceId: String)
    suspend fun resumeDevices(deviceIds: List<String>, visibleCardCount: Int, showPosition: String)
}
