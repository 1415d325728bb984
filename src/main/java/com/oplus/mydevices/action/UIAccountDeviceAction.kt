/*
 * Bridges the account-device actions to the smart-home SDK request processor. Each call puts its
 * input as JSON into a Bundle, passes it to the processor, then reads a JSON string back from the
 * returned Bundle under the ipcResponse key. Gson turns that string into a typed BaseResponse. A
 * missing, blank or unparseable reply, or one that Gson parses to null, falls back to
 * BaseResponse(1). The four methods share no state except the processor.
 */
package com.oplus.mydevices.action

import android.os.Bundle
import app.core.AccountDeviceAction
import app.core.JsonUtils
import app.core.Logger2
import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import com.google.gson.reflect.TypeToken
import com.oplus.mydevices.domain.entities.linkage.PairedDevice
import com.oplus.mydevices.domain.entities.response.BaseResponse
import com.oplus.mydevices.service.processor.UISmartHomeSdkReqProcessor

class UIAccountDeviceAction(
    private val sdkReqProcessor : UISmartHomeSdkReqProcessor,
) : AccountDeviceAction {
    /**
     * Bundle keys: the first two carry request JSON to the processor, and the third is where each
     * method looks for the reply JSON.
     */
    companion object {
        private const val KEY_PARIED_DEVICE = "paired_device"
        private const val KEY_DEVICE_IDS = "key_device_ids"
        private const val KEY_IPC_RESPONSE = "ipcResponse"
        private const val TAG = "UIAccountDeviceAction"
    }

    /**
     * Sends the whole device as JSON under paired_device. A body of literal "null" parses to null
     * without throwing, so it also ends in BaseResponse(1).
     */
    override suspend fun bindDevice(device: PairedDevice): BaseResponse<String> {
        Logger2.i(TAG, "bindDevice")
        var response: BaseResponse<String>? = null
        val params = Bundle()
        val devicJson = JsonUtils.toJson(device)
        params.putString(KEY_PARIED_DEVICE,devicJson)

        val bundle = sdkReqProcessor.bindDevice(params)// 使用 GSON 按指定的类型解析
        bundle.getString(KEY_IPC_RESPONSE)?.let { body ->
            if (body.isNotBlank()) {// 将字符串响应转换为 BaseResponse 对象（使用 TypeToken 来处理泛型）
                try {
                    // The anonymous TypeToken subclass keeps the full generic type at runtime; a
                    // plain class literal would lose the payload type. LONG_OR_DOUBLE makes
                    // untyped numbers come back as Long when they are integral (3 becomes 3L, not
                    // 3.0).
                    val type = object : TypeToken<BaseResponse<String>>() {}.type
                    response = GsonBuilder()
                        .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
                        .create()
                        .fromJson<BaseResponse<String>>(body, type)
                } catch (e: Exception) {
                    // The parse failure is only logged, so response stays null and the method
                    // returns the fallback.
                    Logger2.e(e)
                }
            }
        }
        // 如果解析结果为 null，返回 出错 BaseResponse 对象
        return response ?: BaseResponse(1)
    }

    /**
     * Serializes the list as one JSON value under key_device_ids. The list elements are untyped,
     * so their JSON shape depends on whatever objects the caller passes in.
     */
    override suspend fun unbindDevice(devices: List<*>?): BaseResponse<Boolean> {
        var response: BaseResponse<Boolean>? = null
        val params = Bundle()
        val deviceJson = JsonUtils.toJson(devices)
        params.putString(KEY_DEVICE_IDS,deviceJson)

        val bundle = sdkReqProcessor.unbindDevices(params)// 使用 GSON 按指定的类型解析
        bundle.getString(KEY_IPC_RESPONSE)?.let { body ->
            if (body.isNotBlank()) {// 将字符串响应转换为 BaseResponse 对象（使用 TypeToken 来处理泛型）
                try {
                    val type = object : TypeToken<BaseResponse<Boolean>>() {}.type
                    response = GsonBuilder()
                        .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
                        .create()
                        .fromJson<BaseResponse<Boolean>>(body, type)
                } catch (e: Exception) {
                    Logger2.e(e)
                }
            }
        }
        // When nothing was parsed, this logs "response code:null" before the fallback is returned.
        Logger2.i(TAG, "response code:${response?.code}")
        // 如果解析结果为 null，返回 出错 BaseResponse 对象
        return response ?: BaseResponse(1)
    }

    /**
     * The return type is nullable, but the fallback below means this method never actually returns
     * null. This call sends no request Bundle.
     */
    override suspend fun getBoundDevice(): BaseResponse<List<PairedDevice>>? {
        var response: BaseResponse<List<PairedDevice>>? = null

        val bundle = sdkReqProcessor.getPairedDevices()
        // 使用 GSON 按指定的类型解析
        bundle.getString(KEY_IPC_RESPONSE)?.let { body ->
            if (body.isNotBlank()) {// 将字符串响应转换为 BaseResponse 对象（使用 TypeToken 来处理泛型）
                try {
                    val type = object : TypeToken<BaseResponse<List<PairedDevice>>>() {}.type
                    response = GsonBuilder()
                        .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
                        .create()
                        .fromJson<BaseResponse<List<PairedDevice>>>(body, type)
                } catch (e: Exception) {
                    Logger2.e(e)
                }
            }
        }
        Logger2.i(TAG, "response code:${response?.code}")
        // 如果解析结果为 null，返回 出错 BaseResponse 对象
        return response ?: BaseResponse(1)
    }

    /**
     * Uses the same paired_device key as bindDevice but goes through the processor's update call.
     */
    override suspend fun updateDevice(device: PairedDevice): BaseResponse<Boolean> {
        Logger2.i(TAG, "updateDevice")
        var response: BaseResponse<Boolean>? = null
        val params = Bundle()
        val devicJson = JsonUtils.toJson(device)
        params.putString(KEY_PARIED_DEVICE,devicJson)

        val bundle = sdkReqProcessor.updateDevice(params)
        bundle.getString(KEY_IPC_RESPONSE)?.let { body ->
            if (body.isNotBlank()) {// 将字符串响应转换为 BaseResponse 对象（使用 TypeToken 来处理泛型）
                try {
                    val type = object : TypeToken<BaseResponse<Boolean>>() {}.type
                    response = GsonBuilder()
                        .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
                        .create()
                        .fromJson<BaseResponse<Boolean>>(body, type)
                } catch (e: Exception) {
                    Logger2.e(e)
                }
            }
        }
        // 如果解析结果为 null，返回 出错 BaseResponse 对象
        return response ?: BaseResponse(1)
    }
}
