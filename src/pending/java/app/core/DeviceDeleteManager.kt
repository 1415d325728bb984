package app.core

import com.oplus.mydevices.domain.entities.response.BaseResponse

/**
 * Deletes a device card's device by the way its maker's app allows (Bluetooth unpairing, the
 * smart-home SDK, or the device app's own call). DelDeviceManager serves it.
 */
interface DeviceDeleteManager {

    /**
     * onStart comes before the deletion is attempted, then exactly one of onSuccess and onError.
     */
    interface DeleteCallback<T> {
        fun onStart()
        fun onSuccess(response: T)
        fun onError(response: T)
    }

    suspend fun deleteDevice(deviceId: String, callback: DeleteCallback<BaseResponse<String?>>)
}
