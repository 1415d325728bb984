/*
 * Forwards device calls to a DeviceRepository and picks the dispatcher for each call: lookups run
 * on Dispatchers.IO; pausing, single refresh and resuming run on Dispatchers.Default; full refresh
 * and observation stay in the caller's context.
 */
package com.oplus.mydevices.usecase

import app.core.Device
import app.core.DeviceRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.SharedFlow
import com.oplus.mydevices.domain.entities.cards.DataResult

class DevicesRepositoryUsecase(
    private val devicesRepository: DeviceRepository
) {
    suspend fun getAllDevices(): List<Device> {
        // Moving the read to IO keeps blocking repository work off the caller's thread.
        return withContext(Dispatchers.IO) {
            devicesRepository.getAllDevices()
        }
    }

    suspend fun getDevice(deviceId: String): Device? {
        return withContext(Dispatchers.IO) {
            devicesRepository.getDevice(deviceId)
        }
    }

    /**
     * This call does not switch dispatcher, so any switch is left to the repository.
     */
    suspend fun refreshAllDevices() {
        devicesRepository.refreshAllDevices()
    }

    /**
     * This is not a suspending call; it returns the repository's own shared flow to collectors.
     */
    fun observeDevices(): SharedFlow<DataResult<List<Device>>> {
        return devicesRepository.observeDevices()
    }

    suspend fun pauseDevices(deviceIds: List<String>, visibleCardCount: Int) {
        withContext(Dispatchers.Default) {
            devicesRepository.pauseDevices(
                deviceIds = deviceIds,
                visibleCardCount = visibleCardCount
            )
        }
    }

    /**
     * Only the card's myDeviceId reaches the repository.
     */
    suspend fun refreshDevice(card: Device) {
        withContext(Dispatchers.Default) {
            devicesRepository.refreshDevice(card.myDeviceId)
        }
    }

    suspend fun resumeDevices(
        deviceIds: List<String>,
        visibleCardCount: Int,
        showPosition: String
    ) {
        withContext(Dispatchers.Default) {
            devicesRepository.resumeDevices(
                deviceIds = deviceIds,
                visibleCardCount = visibleCardCount,
                showPosition = showPosition
            )
        }
    }

}
