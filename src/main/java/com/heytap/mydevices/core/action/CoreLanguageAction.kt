/*
 * Fetches a language resource for a region and language over IPC, blocking the calling thread
 * until the remote reply arrives. The reply bundle's JSON string is parsed as a
 * BaseResponse<String>, and exactly one of the two callbacks is then invoked. Only a response with
 * code 0 and string data reaches onSuccess. A missing, blank or unparseable reply, a non-zero
 * code, or any thrown error goes to onError.
 */
package com.heytap.mydevices.core.action

import android.os.Bundle
import app.core.DnsResultCallback
import app.core.Logger2
import app.core.UiIpcManager
import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import com.google.gson.reflect.TypeToken
import com.oplus.mydevices.domain.entities.response.BaseResponse
import kotlinx.coroutines.runBlocking

class CoreLanguageAction(private val uiIpcManager: UiIpcManager) : DnsResultCallback {
    /**
     * Subclassing TypeToken captures the generic type BaseResponse<String>, so Gson deserializes
     * the data field as a String rather than an untyped map.
     */
    class StringResponseToken : TypeToken<BaseResponse<String>>()
    override fun loadLanResource(
        region: String,
        lan: String,
        onSuccess: (String) -> Unit,
        onError: (Int, String) -> Unit
    ) {
        val bundle = Bundle().apply {
            putString("region", region)
            putString("language", lan)
        }
        try {
            // runBlocking suspends the caller's thread until remoteRequest finishes; if the reply
            // is not a Bundle the cast throws and the outer catch reports code 1.
            val retBundle = runBlocking {
                uiIpcManager.remoteRequest(
                    "smart_home_sdk_req",
                    "language_file",
                    "",
                    bundle
                ) as Bundle
            }
            val resString: String? = retBundle.getString("ipcResponse")
            val response: BaseResponse<String>? = if (resString is String && !resString.isBlank()) {
                try {
                    // LONG_OR_DOUBLE makes numbers in untyped positions parse as Long when
                    // integral instead of Double.
                    GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
                        .fromJson(resString, StringResponseToken().getType())
                } catch (e: Exception) {
                    Logger2.logger.errorThrowable(e)
                    null
                }
            } else {
                null
            }
            Logger2.logger.infoWithTag("CoreLanguageAction", "response code:${response?.code}")
            // With no parsed response the code defaults to 1, so a blank reply ends as onError(1,
            // "failed").
            val code = response?.code ?: 1
            val msg = response?.msg
            val data = response?.data
            // A code of 0 with null data still counts as an error and reports code 0.
            if (code == 0 && data is String) {
                onSuccess(data)
            } else {
                onError(code, msg ?: "failed")
            }
        } catch (e: Throwable) {
            Logger2.logger.errorWithTag(
                "CoreLanguageAction",
                "error: ${e.message}",
                e
            )
            val code = 1
            val msg = e.message
            onError(code, msg ?: "error")
        }
    }
}
