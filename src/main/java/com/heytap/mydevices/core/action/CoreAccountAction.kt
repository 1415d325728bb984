/*
 * Answers account queries over UiIpcManager on the account_sdk_req channel and reads the JSON
 * reply stored in the returned Bundle under ipcResponse. Each method sends its command, parses the
 * reply with Gson into a BaseResponse of the expected data type, logs the outcome, and then
 * unwraps data with a fallback.
 */
package com.heytap.mydevices.core.action

import app.core.AccountAction
import app.core.Logger2
import app.core.UiIpcManager
import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import com.google.gson.reflect.TypeToken
import android.os.Bundle
import com.oplus.mydevices.domain.entities.response.BaseResponse

class CoreAccountAction(private val uiIpcManager: UiIpcManager) : AccountAction {

    companion object {
        private const val TAG = "CoreAccountAction"
    }

    /**
     * Get ssoid
     *
     * @return ssoid or null
     */
    override suspend fun getSsoid(): String? {
        val response = uiIpcManager.remoteRequest(
            "account_sdk_req",
            "get_ssoid",
            "",
        )
        // The cast sits outside the try, so a reply that is not a Bundle throws to the caller
        // instead of being reported.
        val resultStr = (response as Bundle).getString("ipcResponse")
        // A missing or blank string, or JSON that fails to parse (reported, not thrown), leaves
        // baseResponse null, so getSsoid returns null.
        val baseResponse = if (resultStr.isNullOrBlank()) {
            null
        } else {
            try {
                GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create().fromJson<BaseResponse<String>>(
                    resultStr,
                    SsoidResponseType().type,
                )
            } catch (e: Exception) {
                Logger2.logger.report(e)
                null
            }
        }
        Logger2.logger.info(TAG, "get ssoid response code:${baseResponse?.code}")
        return baseResponse?.data
    }

    /**
     * Captures BaseResponse<String> as a full generic type, which Gson needs because the type
     * argument is erased at runtime.
     */
    private class SsoidResponseType : TypeToken<BaseResponse<String>>()

    override suspend fun isLogin(): Boolean {
        val response = uiIpcManager.remoteRequest(
            "account_sdk_req",
            "is_login",
            "",
        )
        val resultStr = (response as Bundle).getString("ipcResponse")
        val baseResponse = if (resultStr.isNullOrBlank()) {
            null
        } else {
            try {
                GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create().fromJson<BaseResponse<Boolean>>(
                    resultStr,
                    LoginResponseType().type,
                )
            } catch (e: Exception) {
                Logger2.logger.report(e)
                null
            }
        }
        Logger2.logger.info(TAG, "is login response:$baseResponse")
        /**
         * Any failure to get or parse a reply, or a null data field, counts as not logged in.
         */
        return baseResponse?.data ?: false
    }

    private class LoginResponseType : TypeToken<BaseResponse<Boolean>>()
}
