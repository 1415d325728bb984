/*
 * Carries device binding operations to another process. Each method sends a named command on the
 * smart_home_sdk_req channel through UiIpcManager, passing any device data as JSON in an extras
 * Bundle, and then reads the JSON reply stored under ipcResponse. Replies are parsed with Gson
 * into BaseResponse using a TypeToken subclass from the companion, so the generic data type
 * survives erasure. Every method returns a non-null BaseResponse: a missing, blank or unparseable
 * reply is replaced by BaseResponse(1), and parse errors are reported through Logger2 rather than
 * thrown.
 */
package com.heytap.mydevices.core.action

import android.os.Bundle
import app.core.JsonUtils
import app.core.Logger2
import app.core.AccountDeviceAction
import app.core.UiIpcManager
import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import com.google.gson.reflect.TypeToken
import com.oplus.mydevices.domain.entities.linkage.PairedDevice
import com.oplus.mydevices.domain.entities.response.BaseResponse

class CoreAccountDeviceAction(private val uiIpcManager: UiIpcManager) : AccountDeviceAction {

    companion object {
        private const val TAG = "CoreAccountDeviceAction"

        private class UpdateResponseType : TypeToken<BaseResponse<Boolean>>()

        private class BindResponseType : TypeToken<BaseResponse<String>>()

        private class UnbindResponseType : TypeToken<BaseResponse<Boolean>>()

        /**
         * Lets Gson build each PairedDevice in the list; without the token the elements would come
         * back as generic maps.
         */
        private class BoundDevicesResponseType : TypeToken<BaseResponse<List<PairedDevice>>>()
    }

    override suspend fun updateDevice(pairedDevice: PairedDevice): BaseResponse<Boolean> {
        val inputExtras = Bundle().apply {
            // The other side reads the device from this key as JSON text produced by JsonUtils.
            putString("paired_device", JsonUtils.toJson(pairedDevice))
        }
        val response = uiIpcManager.remoteRequest(
            "smart_home_sdk_req",
            "update_device",
            "",
            inputExtras,
        )
        // Casting outside the try means a reply that is not a Bundle throws to the caller rather
        // than falling back.
        val resultStr = (response as Bundle).getString("ipcResponse")
        val baseResponse = if (resultStr.isNullOrBlank()) {
            null
        } else {
            try {
                // LONG_OR_DOUBLE makes numbers read into untyped Object fields come out as Long
                // when integral and Double otherwise, instead of always Double.
                GsonBuilder()
                    .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
                    .create()
                    .fromJson<BaseResponse<Boolean>>(
                        resultStr,
                        UpdateResponseType().type,
                    )
            } catch (e: Exception) {
                Logger2.logger.report(e)
                null
            }
        }
        Logger2.logger.info(TAG, "update device response code:${baseResponse?.code}")
        // Only the code is logged, not the data; a null here logs code:null, and the fallback
        // BaseResponse(1) is returned.
        return baseResponse ?: BaseResponse(1)
    }

    override suspend fun getBoundDevice(): BaseResponse<List<PairedDevice>> {
        val response = uiIpcManager.remoteRequest(
            "smart_home_sdk_req",
            "get_paired_devices",
            "",
        )
        val resultStr = (response as Bundle).getString("ipcResponse")
        val baseResponse = if (resultStr.isNullOrBlank()) {
            null
        } else {
            try {
                GsonBuilder()
                    .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
                    .create()
                    .fromJson<BaseResponse<List<PairedDevice>>>(
                        resultStr,
                        BoundDevicesResponseType().type,
                    )
            } catch (e: Exception) {
                Logger2.logger.report(e)
                null
            }
        }
        Logger2.logger.info(TAG, "get bound devices response code:${baseResponse?.code}")
        // An empty list from the other side is returned as is; only a missing or unparseable reply
        // gets the fallback.
        return baseResponse ?: BaseResponse(1)
    }

    /**
     * devices may be null; it is passed to JsonUtils unchecked and sent under key_device_ids.
     */
    override suspend fun unbindDevice(devices: List<*>?): BaseResponse<Boolean> {
        val inputExtras = Bundle().apply {
            putString("key_device_ids", JsonUtils.toJson(devices))
        }
        val response = uiIpcManager.remoteRequest(
            "smart_home_sdk_req",
            "unbind_devices",
            "",
            inputExtras,
        )
        val resultStr = (response as Bundle).getString("ipcResponse")
        val baseResponse = if (resultStr.isNullOrBlank()) {
            null
        } else {
            try {
                GsonBuilder()
                    .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
                    .create()
                    .fromJson<BaseResponse<Boolean>>(
                        resultStr,
                        UnbindResponseType().type,
                    )
            } catch (e: Exception) {
                Logger2.logger.report(e)
                null
            }
        }
        Logger2.logger.info(TAG, "unbind device response code:${baseResponse?.code}")
        return baseResponse ?: BaseResponse(1)
    }

    /**
     * Sends the same paired_device payload as updateDevice but under bind_device, and expects
     * String data rather than Boolean in the reply.
     */
    override suspend fun bindDevice(pairedDevice: PairedDevice): BaseResponse<String> {
        val inputExtras = Bundle().apply {
            putString(
                "paired_device",
                JsonUtils.toJson(pairedDevice),
            )
        }
        val response = uiIpcManager.remoteRequest(
            "smart_home_sdk_req",
            "bind_device",
            "",
            inputExtras,
        )
        val resultStr = (response as Bundle).getString("ipcResponse")
        val baseResponse = if (resultStr.isNullOrBlank()) {
            null
        } else {
            try {
                GsonBuilder()
                    .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
                    .create()
                    .fromJson<BaseResponse<String>>(
                        resultStr,
                        BindResponseType().type,
                    )
            } catch (e: Exception) {
                Logger2.logger.report(e)
                null
            }
        }
        Logger2.logger.info(TAG, "bindDevice response code:${baseResponse?.code}")
        return baseResponse ?: BaseResponse(1)
    }
}
