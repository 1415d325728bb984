/*
 * Forwards UI requests over IPC to a core service and keeps the connection bound only while it is
 * in use. Each remoteRequest cancels any pending unbind, sends the call through sendRequest, and
 * parses the JSON in the reply's ipcResponse entry, where code 8 triggers one retry after 200 ms.
 * A background job then unbinds the service once a minute passes with no new request, and release
 * unbinds at once.
 */
package com.heytap.mydevices.core.ipc.service

import app.core.AppDispatchers
import android.os.Bundle
import android.os.DeadObjectException
import app.core.CoreServiceStub
import app.core.Logger2
import app.core.ResultFactory
import app.core.ServiceConnector
import app.core.UiIpcManager
import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import com.google.gson.reflect.TypeToken
import com.oplus.mydevices.domain.entities.response.BaseResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class UIServiceIpcManager(private val serviceConnManager: ServiceConnector) : UiIpcManager {

    companion object {
        private const val TAG = "UIServiceIpcManager"
    }

    /**
     * Pending delayed unbind: replaced after each request, so only the latest countdown can
     * unbind.
     */
    private var unbindJob: Job? = null

    override fun create() {
        Logger2.i(TAG, "create()")
    }

    override fun release() {
        Logger2.i(TAG, "release()")
        serviceConnManager.unbind()
    }

    override suspend fun remoteRequest(
        method: String?,
        requestFrom: String?,
        requestParam: String?,
        extras: Bundle?
    ): Bundle {
        Logger2.d(TAG, "remote request, method:$method")
        // Stops a countdown from the previous request so the service is not unbound while this
        // call runs.
        cancelUnbindJob()
        var result = sendRequest(method, requestFrom, requestParam, extras)
        val resultRes = result.getString("ipcResponse")
        val ipcResponse = if (resultRes.isNullOrBlank()) {
            null
        } else {
            // A parse failure is logged and becomes null, so the first result is returned without
            // a retry.
            val response = try {
                GsonBuilder()
                    .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
                    .create()
                    .fromJson<BaseResponse<String>>(resultRes, ResponseType().type)
            } catch (e: Exception) {
                Logger2.logForestErrorThrowable(e)
                null
            }
            response
        }
        // Retry once after a short delay when the response code is 8
        if (ipcResponse != null && ipcResponse.code == 8) {
            // Code 8 is also what sendRequest builds on DeadObjectException; the second result is
            // returned whatever it holds.
            delay(200L)
            result = sendRequest(method, requestFrom, requestParam, extras)
        }
        startUnbindJob()
        return result
    }

    private class ResponseType : TypeToken<BaseResponse<String>>()

    private fun sendRequest(
        method: String?,
        requestFrom: String?,
        requestParam: String?,
        extras: Bundle?
    ): Bundle {
        /**
         * With no service, the shared code-7 default bundle is returned.
         */
        val service = serviceConnManager.getService() ?: return getDefaultBundle()
        return when (service) {
            is CoreServiceStub -> try {
                Logger2.d(TAG, "start internal request interfaces $service")
                // A null reply throws here and, like any other Throwable, yields the default
                // bundle.
                service.request(method, requestFrom, requestParam, extras)!!
            } catch (e: DeadObjectException) {
                Logger2.logForestErrorWithTag(TAG, "DeadObjectException")
                ResultFactory.createBundle(8, e.message.toString(), null)
            } catch (e: Throwable) {
                Logger2.errorWithTag(TAG, "remoteRequest error:${e.message}", e)
                getDefaultBundle()
            }

            else -> {
                Logger2.logForestWarnWithTag(TAG, "return default bundle")
                getDefaultBundle()
            }
        }

    }

    /**
     * Built once and handed to every caller as the same instance.
     */
    private val defaultBundleLazy = lazy {
        ResultFactory.createBundle(7, data = null)
    }

    private fun getDefaultBundle(): Bundle {
        return defaultBundleLazy.value
    }

    private fun cancelUnbindJob() {
        unbindJob?.cancel()
        unbindJob = null
    }

    // Unbinds the service after one minute without further requests
    private fun startUnbindJob() {
        Logger2.d(TAG, "startUnbindJob()")
        unbindJob?.cancel()
        // 1000 * 60 ms is one minute; cancelling the job before then keeps the binding.
        unbindJob = CoroutineScope(AppDispatchers.background()).launch {
            val deferred = async { delay(1000 * 60L) }
            deferred.await()
            serviceConnManager.unbind()
        }
    }

}
