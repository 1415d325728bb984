package app.core

import com.oplus.mydevices.domain.entities.linkage.PairedDevice
import com.oplus.mydevices.domain.entities.response.BaseResponse

/** The devices bound to the user's account on the server. */
interface AccountDeviceAction {
    suspend fun bindDevice(device: PairedDevice): BaseResponse<String>

    suspend fun updateDevice(device: PairedDevice): BaseResponse<Boolean>

    suspend fun getBoundDevice(): BaseResponse<List<PairedDevice>>?

    suspend fun unbindDevice(devices: List<*>?): BaseResponse<Boolean>
}
