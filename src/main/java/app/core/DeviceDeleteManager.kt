package app.core

import com.oplus.mydevices.domain.entities.response.BaseResponse

/**
 * Deletes a device card's device by the way its maker's app allows (Bluetooth unpairing, the
 * smart-home SDK, or the device app's own call). DelDeviceManager serves it.
 */
interface DeviceDeleteManager {

    /**
     * onStart comes before the deletion is attempted (not when it fails at once), then exactly
     * one of onSuccess and onFailure.
     */
    interface DeleteCallback {
        fun onStart()
        fun onSuccess(response: BaseResponse<String?>)
        fun onFailure(response: BaseResponse<String?>)
    }

    suspend fun deleteDevice(deviceId: String, callback: DeleteCallback)
}
