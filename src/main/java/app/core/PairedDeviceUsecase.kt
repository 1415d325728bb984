package app.core

import com.oplus.mydevices.domain.entities.linkage.PairedDevice

/**
 * The paired-device use cases over the paired-device store: look-ups, bind, unbind and
 * invalidation, and the sync with the device center.
 */
class PairedDeviceUsecase(private val store: PairedDeviceStore) {

    suspend fun findPairedDevice(deviceId: String): PairedDevice? = store.getDbPairedDeviceById(deviceId)

    suspend fun getPairedDevice(deviceId: String): PairedDevice? = store.getDbPairedDeviceById(deviceId)

    /** The devices whose binding is in force. */
    suspend fun getPairedDevices(): List<PairedDevice> = store.getDbBoundPairedDevices()

    /** Saves the device and, when its status is bound, binds it at the device center; returns the result code. */
    suspend fun bindDevice(device: PairedDevice, from: Int): Int = store.savePairedDevice(device, from)

    suspend fun unbindDevice(device: PairedDevice, from: Int): Int = store.unbindDevice(device, from)

    /** Marks the binding invalid, locally and at the device center; returns the result code. */
    suspend fun updateBoundStatus(device: PairedDevice, from: Int): Int = store.invalidateBoundDevice(device, from)

    suspend fun updatePairedDevice(device: PairedDevice, from: Int): Int = store.invalidateBoundDevice(device, from)

    suspend fun clearPairedDevices(): Boolean = store.clearLocal()

    /** Takes the device center's list as the base; false when logged out or the call failed. */
    suspend fun syncPairedDevices(): Boolean = store.syncRemotePairedDevices()

    suspend fun syncDevices(): Boolean = store.syncRemotePairedDevices()

    /** Replays the changes still held in shared preferences. */
    suspend fun refreshPairedDevices() = store.checkSpPairedDevice()

    suspend fun loadPairedDevices() = store.checkSpPairedDevice()

    fun addListener(listener: PairedDeviceStore.Listener) = store.addListener(listener)

    fun removeListener(listener: PairedDeviceStore.Listener) = store.removeListener(listener)
}
