package app.core

import com.oplus.mydevices.domain.entities.linkage.PairedDevice
import com.oplus.mydevices.domain.entities.response.BaseResponse

/**
 * A store of paired devices besides the local table: the device center (PairedDeviceRemoteSource)
 * or the encrypted copy in shared preferences (PairedDeviceSpSource). isAllData tells whether the
 * whole list is written.
 */
interface PairedDeviceSource {

    suspend fun savePairedDevice(pairedDevice: PairedDevice, isAllData: Boolean = false): BaseResponse<*>

    suspend fun savePairedDeviceList(devices: List<PairedDevice>, isAllData: Boolean = false): BaseResponse<*>

    suspend fun updatePairedDevice(pairedDevice: PairedDevice, isAllData: Boolean = false): BaseResponse<*>
}
