/*
 * Deletes a device by id and reports the outcome through a DeleteCallback. The device is first
 * looked up from the card repository, and the deletion method configured for its app picks one of
 * three routes: the Bluetooth proxy, a smart home unbind, or the operation usecase. The Bluetooth
 * and operation routes get back a JSON string and parse it into a BaseResponse. On success, the
 * response's data is replaced with the device name. A missing device or an unknown method fails
 * with code 1 before onStart is ever called.
 */
package com.oplus.mydevices.remotecards.data

import app.core.BlueToothProxyApi
import app.core.OperationUsecase
import app.core.CardRepository
import app.core.Device
import app.core.DeviceAppConfigManagerApi
import app.core.DeviceDeleteManager
import app.core.SmartHomeManagerApi
import app.core.Logger2
import app.core.StringRes

import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import com.google.gson.reflect.TypeToken
import com.heytap.mydevices.common.BaseApplication
import com.heytap.mydevices.core.bluetooth.OplusBluetoothAdapterWrapper
import com.oplus.mydevices.domain.entities.config.DelDeviceMethod
import com.oplus.mydevices.domain.entities.response.BaseResponse

class DelDeviceManager(
    private val smartHomeManager: SmartHomeManagerApi,
    private val operationUsecase: OperationUsecase,
    private val cardsManagerUsecase: CardRepository,
    private val deviceAppConfig: DeviceAppConfigManagerApi,
    private val blueToothProxy: BlueToothProxyApi

) : DeviceDeleteManager {

    companion object {
        private const val TAG = "DelDeviceManager"
    }

    override suspend fun deleteDevice(deviceId: String, callback: DeviceDeleteManager.DeleteCallback) {
        Logger2.debugWithTag(TAG, "delete deviceId $deviceId")
        // 先根据deviceId 获取到设备信息
        val device = cardsManagerUsecase.getCardForDevice(deviceId)
        if (device == null) {
            Logger2.errorTagged(TAG, "can't find device by $deviceId")
            notifyFailure(callback)
            return
        }

        // If no app config matches the package, delDeviceMethod is null and the when falls to
        // else, so the caller gets a failure.
        val delDeviceMethod = deviceAppConfig.findDeviceApp(device.deviceAppPackage)?.delDeviceMethod
        Logger2.debugWithTag(TAG, "delDeviceMethod $delDeviceMethod")
        when (delDeviceMethod) {
            DelDeviceMethod.BLUE_TOOTH_API -> deleteBlueToothDevice(device, callback)
            DelDeviceMethod.SMARTHOME_SDK_API -> deleteSmartHomeDevice(device, callback)
            DelDeviceMethod.OP_SDK_API,
            DelDeviceMethod.MY_DEVICE_SDK_API -> deleteByOperationUsecase(device, callback)

            else -> notifyFailure(callback)
        }
    }

    /**
     * This generic failure has code 1 and an empty message. It is used whenever no parsed response
     * is available to pass on.
     */
    fun notifyFailure(callback: DeviceDeleteManager.DeleteCallback) {
        callback.onFailure(BaseResponse(code = 1, msg = ""))
    }

    suspend fun deleteByOperationUsecase(device: Device, callback: DeviceDeleteManager.DeleteCallback) {
        // onStart fires before the remote call, so every later failure on this route comes after
        // onStart.
        callback.onStart()

        val responseStr = operationUsecase.deleteDevice(device.myDeviceId)
        Logger2.debugWithTag(TAG, "responseStr:$responseStr")
        if (responseStr.isEmpty()) {
            notifyFailure(callback)
            return
        }

        // Empty strings have already returned above, so this check only catches whitespace-only
        // replies.
        val response = if (responseStr.isBlank()) null else
            try {
                // LONG_OR_DOUBLE makes Gson turn integral JSON numbers in untyped values into Long
                // and the rest into Double. A parse exception is logged and treated as no
                // response.
                GsonBuilder()
                    .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
                    .create()
                    .fromJson<BaseResponse<String?>>(responseStr, OperationResponseType().type)
            } catch (e: Exception) {
                Logger2.errorThrowable(e)
                null
            }

        if (response == null) {
            notifyFailure(callback)
            return
        }
        when (response.code) {
            // Codes 0 and 20008 are both reported as success. The data field is overwritten with
            // the device name, so the caller gets the name whatever payload came back.
            0, 20008 -> callback.onSuccess(response.copy(data = device.deviceName))
            else -> callback.onFailure(response)
        }
    }

    suspend fun deleteBlueToothDevice(device: Device, callback: DeviceDeleteManager.DeleteCallback) {
        // When the default adapter is off, the failure carries code 9, a localized message and the
        // device name, and onStart is never called.
        if (!OplusBluetoothAdapterWrapper.isDefaultAdapterEnabled()) {
            Logger2.errorTagged(TAG, "deleteBlueToothDevice bluetooth not enabled")
            callback.onFailure(
                BaseResponse(9, BaseApplication.getStringRes(StringRes.bluetooth_not_enabled), device.deviceName)
            )
            return
        }
        callback.onStart()
        val responseResult = blueToothProxy.deleteDevice(device.myDeviceId)
        Logger2.debugWithTag(TAG, "deleteBlueToothDevice, responseResult: $responseResult")
        val response = if (responseResult.isNullOrBlank()) null else
            try {
                GsonBuilder()
                    .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
                    .create()
                    .fromJson<BaseResponse<String?>>(responseResult, BlueToothResponseType().type)
            } catch (e: Exception) {
                Logger2.errorThrowable(e)
                null
            }
        // A null response gives a null code and falls to else, where let is skipped and
        // notifyFailure runs. For example, code 5 yields onFailure(BaseResponse(5, data =
        // deviceName)), which drops the reply's message.
        when (response?.code) {
            0 -> callback.onSuccess(response!!.copy(data = device.deviceName))
            1 -> callback.onFailure((response!!.copy(data = device.deviceName)))
            else -> {
                response?.let {
                    Logger2.warnTagged(TAG, "deleteBlueToothDevice, code is ${it.code}")
                    callback.onFailure(BaseResponse(it.code, data = device.deviceName))
                } ?: notifyFailure(callback)
            }
        }
    }

    /**
     * Unlike the other routes, this one is not suspending. It hands three lambdas to unbindDevice
     * for start, failure and success, and a null error message becomes an empty string.
     */
    fun deleteSmartHomeDevice(device: Device, callback: DeviceDeleteManager.DeleteCallback) {
        smartHomeManager.unbindDevice(
            device,
            { callback.onStart() },
            { code, errorMsg -> callback.onFailure(BaseResponse(code, errorMsg.orEmpty())) },
            { callback.onSuccess(BaseResponse(0, "success", device.deviceName)) }
        )
    }

    /**
     * These TypeToken subclasses keep the generic type BaseResponse<String?> at runtime so Gson
     * can deserialize the data parameter.
     */
    private class BlueToothResponseType : TypeToken<BaseResponse<String?>>()
    private class OperationResponseType : TypeToken<BaseResponse<String?>>()
}
