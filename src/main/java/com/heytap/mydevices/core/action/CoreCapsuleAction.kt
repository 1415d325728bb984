/*
 * Sends capsule update, show, hide and visibility-query requests to the UI side through
 * UiIpcManager, using method names under "ui_interface". Each method first checks overlay
 * permission and stops there if it is missing. It then sends the request, reads the "ipcResponse"
 * string from the returned Bundle and decodes it with Gson into a BaseResponse<Boolean>, using a
 * per-method TypeToken subclass. The decoded reply is only logged, except in isCapsuleShow, which
 * turns it into its return value.
 */
package com.heytap.mydevices.core.action

import android.os.Bundle
import app.core.AppLogger
import app.core.CapsuleAction
import app.core.PermissionUtils
import app.core.UiIpcManager
import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import com.oplus.mydevices.domain.entities.response.BaseResponse

class CoreCapsuleAction(private val uiIpcManager: UiIpcManager) : CapsuleAction {
    companion object {
        private const val TAG = "CoreCapsuleAction"
        private const val CAPSULE = "capsule"
    }

    override suspend fun updateCapsule(capsuleJson: String?) {
        // Without overlay permission no request is sent and the caller gets no error, only this
        // warning.
        if (!PermissionUtils.canDrawOverlays()) {
            AppLogger.w(TAG, "missing overlay permission")
            return
        }

        var baseResponse: BaseResponse<Boolean>? = null
        val bundle = Bundle()
        // A null capsuleJson is still put in the Bundle and sent as a null string.
        bundle.putString(CAPSULE, capsuleJson)
        // Any exception from the remote call or from this cast is not caught here and reaches the
        // caller.
        val b = uiIpcManager.remoteRequest(
            "ui_interface", "update_capsule", "", bundle
        ) as Bundle
        val result = b.getString("ipcResponse")
        // A missing or blank reply leaves baseResponse null, so the log below prints null.
        if (!result.isNullOrBlank()) {
            try {
                val type = UpdateCapsuleResponseType().type
                // LONG_OR_DOUBLE only affects values Gson reads as untyped numbers: an integral 3
                // becomes a Long and 3.5 becomes a Double.
                baseResponse = (GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
                    .fromJson<BaseResponse<Boolean>>(result, type))
            } catch (e: Exception) {
                AppLogger.e(e)
            }
        }
        AppLogger.d(TAG, "updateCapsule response:$baseResponse")
    }

    override suspend fun showCapsule(capsuleJson: String?, callback: ((String, Int, Boolean) -> Unit)?) {
        if (!PermissionUtils.canDrawOverlays()) {
            AppLogger.w(TAG, "missing overlay permission")
            return
        }

        var baseResponse: BaseResponse<Boolean>? = null
        val bundle = Bundle()
        bundle.putString(CAPSULE, capsuleJson)
        val b = uiIpcManager.remoteRequest(
            "ui_interface", "show_capsule", "", bundle
        ) as Bundle
        val result = b.getString("ipcResponse")
        if (!result.isNullOrBlank()) {
            try {
                val type = ShowCapsuleResponseType().type
                baseResponse = (GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
                    .fromJson<BaseResponse<Boolean>>(result, type))
            } catch (e: Exception) {
                AppLogger.e(e)
            }
        }
        AppLogger.d(TAG, "showCapsule response:$baseResponse")
    }

    override suspend fun hideCapsule() {
        if (!PermissionUtils.canDrawOverlays()) {
            AppLogger.w(TAG, "missing overlay permission")
            return
        }

        var baseResponse: BaseResponse<Boolean>? = null
        val b = uiIpcManager.remoteRequest(
            "ui_interface", "hide_capsule", ""
        ) as Bundle
        val result = b.getString("ipcResponse")
        if (!result.isNullOrBlank()) {
            try {
                val type = HideCapsuleResponseType().type
                baseResponse = (GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
                    .fromJson<BaseResponse<Boolean>>(result, type))
            } catch (e: Exception) {
                AppLogger.e(e)
            }
        }
        AppLogger.d(TAG, "hideCapsule response:$baseResponse")
    }

    override suspend fun isCapsuleShow(): Boolean {
        if (!PermissionUtils.canDrawOverlays()) {
            AppLogger.w(TAG, "missing overlay permission")
            return false
        }

        var baseResponse: BaseResponse<Boolean>? = null
        val b = uiIpcManager.remoteRequest(
            "ui_interface", "is_capsule_show", ""
        ) as Bundle
        val result = b.getString("ipcResponse")
        if (!result.isNullOrBlank()) {
            try {
                val type = IsCapsuleShowResponseType().type
                baseResponse = (GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
                    .fromJson<BaseResponse<Boolean>>(result, type))
            } catch (e: Exception) {
                AppLogger.e(e)
            }
        }
        AppLogger.d(TAG, "isCapsuleShow response:$baseResponse")
        // True only when decoding succeeded and data is true; no permission, a blank reply, a
        // parse error or null data all give false.
        return baseResponse?.data == true
    }
}
