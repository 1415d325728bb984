package app.core

import com.oplus.mydevices.domain.entities.linkage.PairedDevice

/**
 * The paired devices held locally and at the device center: look-ups, bind, unbind, invalidation,
 * the sync with the device center, and listeners told of the results and of table changes.
 */
interface PairedDeviceStore {
    suspend fun getDbPairedDeviceById(deviceId: String): PairedDevice?

    suspend fun getDbBoundPairedDevices(): MutableList<PairedDevice>

    suspend fun savePairedDevice(targetDevice: PairedDevice, from: Int): Int

    suspend fun unbindDevice(targetDevice: PairedDevice, from: Int): Int

    suspend fun invalidateBoundDevice(device: PairedDevice, from: Int): Int

    suspend fun clearLocal(): Boolean

    suspend fun syncRemotePairedDevices(): Boolean

    suspend fun checkSpPairedDevice()

    fun addListener(listener: Listener)

    fun removeListener(listener: Listener)

    interface Listener {
        fun onBindResult(pairedDevice: PairedDevice, result: Int, enterFrom: Int) {}

        fun onUnbindResult(pairedDevice: PairedDevice, result: Int, enterFrom: Int) {}

        fun onInvalidateResult(pairedDevice: PairedDevice, result: Int, enterFrom: Int) {}

        /** A change of the paired_device table: its event key, the device ids, and whether it came from the device center. */
        fun onDeviceEvent(eventTypeKey: String, deviceIds: List<String>, fromRemote: Boolean) {}
    }
}
