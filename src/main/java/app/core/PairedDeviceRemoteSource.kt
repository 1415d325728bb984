/*
 * Implements the paired-device source by delegating to AccountDeviceAction. A single save becomes
 * bindDevice, an update becomes updateDevice, and listing and unbinding go to getBoundDevice and
 * unbindDevice.
 */
package app.core

import com.oplus.mydevices.domain.entities.linkage.PairedDevice
import com.oplus.mydevices.domain.entities.response.BaseResponse

class PairedDeviceRemoteSource(private val accountDeviceAction: AccountDeviceAction) : PairedDeviceSource {

    override suspend fun savePairedDevice(device: PairedDevice, keepOld: Boolean): BaseResponse<String> {
        return accountDeviceAction.bindDevice(device)
    }

    override suspend fun savePairedDeviceList(
        devices: List<PairedDevice>,
        keepOld: Boolean
    ): BaseResponse<*> {
        Logger2.forest.logWithTag(
            TAG,
            "Not support save multi paired devices"
        )
        // Batch saving is not delegated: it logs a message and returns a response built with code
        // 1, without calling accountDeviceAction.
        return BaseResponse<Any>(1)
    }

    override suspend fun updatePairedDevice(device: PairedDevice, removeOld: Boolean): BaseResponse<*> {
        return accountDeviceAction.updateDevice(device)
    }

    suspend fun getAllPairedDevices(): BaseResponse<List<PairedDevice>>? {
        return accountDeviceAction.getBoundDevice()
    }

    suspend fun unbindDevices(devices: List<String>): BaseResponse<*> {
        for (deviceId in devices) {
            // Each id is logged in masked form, and then the whole list is sent in a single unbind
            // call.
            Logger2.forest.debugWithTag(
                TAG,
                "unbind deviceId: ${deviceId.masked()}"
            )
        }
        return accountDeviceAction.unbindDevice(devices)
    }

    companion object {
        private const val TAG = "PairedDeviceRemoteSource"
    }
}
