/*
 * Handles smart-home requests that arrive as a command string plus a Bundle, and answers each with
 * a Bundle built by ResultFactory. syncProcess picks a handler by command. Each handler reads JSON
 * text from a Bundle key and parses it with fromJsonWithLongAsLong. It then calls a callback-style
 * method on SmartHomeSdkRequestSource or LanguageUsecase, and suspendCancellableCoroutine turns
 * that call into a single BaseResponse. Invalid input and any Throwable thrown while waiting both
 * become ipcError(1, ...), so callers receive an error bundle instead of an exception.
 */
package com.oplus.mydevices.service.processor

import android.os.Bundle
import app.core.LanguageUsecase
import app.core.RemoteProcessor
import app.core.Logger2
import app.core.ResultFactory
import app.core.SmartHomeSdkRequestSource
import app.core.toErrorCode
import app.core.toJson
import app.core.toPairedDevice
import app.core.toSmartHomeDeviceBean
import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import com.google.gson.reflect.TypeToken
import com.oplus.mydevices.domain.entities.linkage.PairedDevice
import com.oplus.mydevices.domain.entities.requestbean.SmartHomeDeviceBean
import com.oplus.mydevices.domain.entities.requestbean.UnbindDeviceIdsBean
import com.oplus.mydevices.domain.entities.requestbean.UpdatePairedDeviceBean
import com.oplus.mydevices.domain.entities.response.BaseResponse
import com.oplus.mydevices.domain.entities.response.BindDeviceResponse
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout

/**
 * Gson needs a TypeToken subclass to keep the generic type at runtime. This one and
 * PairedDeviceTypeToken both resolve to PairedDevice?.
 */
private class UpdateDeviceTypeToken : TypeToken<PairedDevice?>()
private class PairedDeviceTypeToken : TypeToken<PairedDevice?>()
/**
 * Reads a JSON array of device-id strings, such as ["a","b"].
 */
private class UnbindDeviceIdsTypeToken : TypeToken<List<String>?>()
private class BindDeviceResponseTypeToken : TypeToken<BindDeviceResponse?>()
private class PairedDevicesResponseTypeToken : TypeToken<BaseResponse<List<SmartHomeDeviceBean>>?>()

// Parses JSON with whole numbers read as Long; blank or malformed input gives null.
private fun <T> String.fromJsonWithLongAsLong(typeToken: TypeToken<T>): T? {
    /**
     * Blank input, including whitespace only, returns null before Gson runs. Callers treat null as
     * bad input.
     */
    if (isBlank()) {
        return null
    }
    /**
     * With LONG_OR_DOUBLE, whole numbers inside untyped values such as Object or Map fields parse
     * as Long (5 becomes 5L) rather than Double (5.0). Fractional numbers stay Double. A new Gson
     * is built on every call.
     */
    return try {
        GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
            .fromJson<T>(this, typeToken.type)
    } catch (e: Exception) {
        // Parse failures are logged and turned into null, so no handler has to catch Gson
        // exceptions.
        Logger2.logThrowable(e)
        null
    }
}

class UISmartHomeSdkReqProcessor(
    private val languageUsecase: LanguageUsecase,
    private val pairedDeviceAction: SmartHomeSdkRequestSource
) : RemoteProcessor {
    override suspend fun syncProcess(
        command: String,
        service: String,
        data: Bundle?,
        timeout: Int
    ): Any? {
        // Dispatches on the exact command string. Any other command gets ipcError with code 1.
        return when (command) {
            "get_paired_devices" -> getPairedDevices()
            "unbind_devices" -> unbindDevices(data)
            "update_device" -> updateDevice(data)
            "bind_device" -> bindDevice(data)
            "language_file" -> getLanFilePath(data)
            else -> ResultFactory.ipcError(1, data = null)
        }
    }

    /**
     * Returns the METHOD_NAME constant from the companion.
     */
    override fun getMethodName(): String = METHOD_NAME

    internal suspend fun bindDevice(data: Bundle?): Bundle {
        Logger2.i(TAG, "bindDevices")
        // Expects a JSON-encoded PairedDevice under "paired_device". A missing key, blank text or
        // malformed JSON all give null here.
        val pairedDevice = data?.getString("paired_device")
            ?.fromJsonWithLongAsLong(PairedDeviceTypeToken())
        val smartHomeDevice = pairedDevice?.let { it.toSmartHomeDeviceBean() }
        // If either the parse or the conversion to SmartHomeDeviceBean yields null, the request is
        // rejected before the SDK is called.
        return if (pairedDevice == null || smartHomeDevice == null) {
            ResultFactory.ipcError(1, data = null)
        } else {
            try {
                // Suspends until bindDevice calls onError or onSuccess. Each callback checks
                // cont.isActive first, so a late or second callback does not resume twice.
                val resultResponse = suspendCancellableCoroutine<BaseResponse<String>> { cont ->
                    pairedDeviceAction.bindDevice(
                        did = smartHomeDevice,
                        onStart = {},
                        onError = { code, msg ->
                            if (cont.isActive) {
                                cont.resume(BaseResponse(code.toErrorCode(), msg))
                            }
                        },
                        onSuccess = { response ->
                            if (cont.isActive) {
                                // On success the reply is parsed as BindDeviceResponse only to
                                // read its did. An unparseable reply or a null did still gives
                                // code 0, with an empty string as data.
                                val bindDevResp = response?.fromJsonWithLongAsLong(BindDeviceResponseTypeToken())
                                val did = bindDevResp?.did ?: ""
                                cont.resume(BaseResponse(0, data = did))
                            }
                        }
                    )
                }
                ResultFactory.ipcSuccessBundle(resultResponse)
            } catch (e: Throwable) {
                ResultFactory.ipcError(1, data = null)
            }
        }
    }

    internal suspend fun getLanFilePath(data: Bundle?): Any? {
        Logger2.i(TAG, "getLanFilePath")
        val language = data?.getString("language")
        val region = data?.getString("region")
        // Both language and region must be non-null and non-empty. Otherwise no lookup happens.
        if (language.isNullOrEmpty() || region.isNullOrEmpty()) {
            return ResultFactory.ipcError(1, data = null)
        } else {
            val bundle = Bundle()
            return try {
                // 1000 × 60 = 60000 ms. If neither callback arrives within one minute,
                // TimeoutCancellationException is thrown and caught below as an error.
                withTimeout(1000L.times(60)) {
                    val resultResponse = suspendCancellableCoroutine<BaseResponse<String>> { cont ->
                        languageUsecase.fetchLanFilePath(
                            region = region,
                            language = language,
                            onSuccess = { path ->
                                Logger2.i(TAG, "onSuccess: path=$path")
                                if (cont.isActive) {
                                    // The lookup can succeed and still return a blank path. That
                                    // case is answered with code 1 and the message "path is
                                    // invalid" instead of code 0.
                                    if (path.isBlank()) {
                                        cont.resume(
                                            BaseResponse(
                                                1,
                                                "path is invalid"
                                            )
                                        )
                                    } else {
                                        cont.resume(
                                            BaseResponse(
                                                0,
                                                data = path
                                            )
                                        )
                                    }
                                }
                            },
                            onError = { code, msg ->
                                Logger2.e(TAG, "onError: code=$code, msg=$msg")
                                if (cont.isActive) {
                                    cont.resume(
                                        BaseResponse(
                                            code.toErrorCode(),
                                            msg
                                        )
                                    )
                                }
                            }
                        )
                    }
                    // Unlike the other handlers, this one returns a plain Bundle that holds the
                    // JSON under "ipcResponse". If toJson returns null, an empty string is stored.
                    bundle.putString("ipcResponse", toJson(resultResponse) ?: "")
                }
                // Reached only after the withTimeout block has finished and filled the bundle.
                bundle
            } catch (e: Throwable) {
                Logger2.w(TAG, "error:${e.message}")
                ResultFactory.ipcError(1, data = null)
            }
        }
    }

    internal suspend fun getPairedDevices(): Bundle {
        Logger2.i(TAG, "getPairedDevices")
        try {
            // Requests only page 1 of the paired-device list.
            val resultResponse = suspendCancellableCoroutine<BaseResponse<List<PairedDevice>>> { cont ->
                pairedDeviceAction.getPairedDevices(
                    page = 1,
                    onStart = {},
                    onError = { code: Int, msg: String ->
                        if (cont.isActive) {
                            // The SDK error code is converted with toErrorCode, and its message
                            // becomes the response message.
                            cont.resume(
                                BaseResponse(
                                    code.toErrorCode(),
                                    msg
                                )
                            )
                        }
                    },
                    onSuccess = { response: String? ->
                        val devicesResponse = response?.fromJsonWithLongAsLong(PairedDevicesResponseTypeToken())
                        Logger2.i(TAG, "getPairedDevices onSuccess, response = $devicesResponse")
                        if (cont.isActive) {
                            // The reply is parsed as BaseResponse<List<SmartHomeDeviceBean>>
                            // before the isActive check, and each item is mapped to PairedDevice.
                            // If the reply cannot be parsed, data is null and the message is
                            // empty, but the code is still 0.
                            val data = devicesResponse?.data?.map {
                                it.toPairedDevice()
                            }
                            cont.resume(
                                BaseResponse(
                                    0,
                                    devicesResponse?.msg ?: "",
                                    data
                                )
                            )
                        }
                    }
                )
            }
            // Reports success at the IPC level even when resultResponse carries an SDK error code.
            // That code travels inside the bundle.
            return ResultFactory.ipcSuccessBundle(resultResponse)
        } catch (e: Throwable) {
            return ResultFactory.ipcError(1, data = null)
        }
    }

    internal suspend fun unbindDevices(data: Bundle?): Bundle {
        Logger2.i(TAG, "unbindDevices")
        // The ids arrive as JSON text under "key_device_ids". A null or empty string is rejected
        // right away.
        val idsJson = data?.getString("key_device_ids")
        if (idsJson.isNullOrEmpty()) {
            return ResultFactory.ipcError(1, data = null)
        }
        val ids = idsJson.fromJsonWithLongAsLong(UnbindDeviceIdsTypeToken())
        // A blank or malformed array parses to null and is rejected. An empty array [] is passed
        // on to the SDK.
        if (ids == null) {
            return ResultFactory.ipcError(1, data = null)
        } else {
            // Copies the ids into a mutable list for UnbindDeviceIdsBean. For example, ["a","b"]
            // becomes a list holding a and b.
            val did = UnbindDeviceIdsBean(ids.toMutableList())
            return try {
                val resultResponse = suspendCancellableCoroutine<BaseResponse<Boolean>> { cont ->
                    pairedDeviceAction.unbindDevices(
                        did = did,
                        onStart = {},
                        onError = { code, msg ->
                            if (cont.isActive) {
                                // Failures carry false as data, matching the Boolean result type.
                                cont.resume(BaseResponse(code.toErrorCode(), msg, false))
                            }
                        },
                        onSuccess = {
                            if (cont.isActive) {
                                cont.resume(BaseResponse(0, data = true))
                            }
                        }
                    )
                }
                ResultFactory.ipcSuccessBundle(resultResponse)
            } catch (e: Throwable) {
                // Unlike the bind and fetch handlers, exceptions here and in updateDevice return
                // data=false.
                return ResultFactory.ipcError(1, data = false)
            }
        }
    }

    internal suspend fun updateDevice(data: Bundle?): Bundle {
        Logger2.i(TAG, "update device")
        // Reads the same "paired_device" key as bindDevice and converts it straight to
        // SmartHomeDeviceBean.
        val updateDevice = data?.getString("paired_device")
            ?.fromJsonWithLongAsLong(UpdateDeviceTypeToken())
            ?.toSmartHomeDeviceBean()
        return if (updateDevice == null) {
            ResultFactory.ipcError(1, data = false)
        } else {
            // The update needs both deviceId and attachment. If either is null, the SDK is not
            // called.
            if (updateDevice.deviceId == null || updateDevice.attachment == null) {
                Logger2.i(TAG, "para illegal, return")
                ResultFactory.ipcError(1, data = false)
            } else {
                val updateDeivceBean =
                    UpdatePairedDeviceBean(updateDevice.deviceId ?: "", updateDevice.attachment ?: "")
                try {
                    // Resumes with data=true on success. On error only the code and message are
                    // set.
                    val resultResponse = suspendCancellableCoroutine<BaseResponse<Boolean>> { cont ->
                        pairedDeviceAction.updateDevices(
                            updateDeivceBean = updateDeivceBean,
                            onStart = {},
                            onError = { code: Int, msg: String ->
                                if (cont.isActive) {
                                    cont.resume(
                                        BaseResponse(
                                            code.toErrorCode(),
                                            msg
                                        )
                                    )
                                }
                            },
                            onSuccess = {
                                if (cont.isActive) {
                                    cont.resume(BaseResponse(0, data = true))
                                }
                            }
                        )
                    }
                    ResultFactory.ipcSuccessBundle(resultResponse)
                } catch (e: Throwable) {
                    ResultFactory.ipcError(1, data = false)
                }
            }
        }
    }

    companion object {
        private const val TAG = "UISmartHomeSdkReqProcessor"
        /**
         * Public constant, so callers can route requests to this processor by the name that
         * getMethodName returns.
         */
        const val METHOD_NAME = "smart_home_sdk_req"
    }
}
