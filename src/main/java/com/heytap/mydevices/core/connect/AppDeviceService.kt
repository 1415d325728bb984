/*
 * Sends connect, disconnect, delete and event requests for one device to the content provider
 * named by the app config for device.deviceAppPackage. Each request puts a CallbackBinder into its
 * extras, and the provider's answer comes back through that binder, not through the value that
 * call returns. connect, disconnect and delete block the caller through runBlocking with a
 * 30-second timeout. notifyEvent launches its call on dispatcher and does not wait for it. All
 * calls share the lazily resolved provider URI.
 */
package com.heytap.mydevices.core.connect

import android.content.ContentProviderClient
import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.heytap.mydevices.common.BaseApplication
import com.heytap.mydevices.core.service.ContractFactory
import app.core.AddressMasker
import app.core.BinderProxy
import com.heytap.mydevices.core.config.ConfigurationManager
import app.core.Device
import app.core.DeviceService
import app.core.Logger2
import app.core.ResultFactory
import app.core.UriFactory
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout

class AppDeviceService(private val device: Device) : DeviceService {

    companion object {
        private const val TAG = "AppDeviceService"
    }

    /**
     * Only notifyEvent launches on this dispatcher; the blocking methods run remoteCall inside
     * runBlocking on the calling thread.
     */
    var dispatcher: CoroutineDispatcher = Dispatchers.IO
    private val configManager = ContractFactory.create(ConfigurationManager::class.java)
    private val mContext: Context by lazy { BaseApplication.context }
    /**
     * lazy caches its first result even when that result is null, so a missing config keeps every
     * later call on its early-return path.
     */
    private val mUri: Uri? by lazy {
        val config = configManager.getAppConfig(device.deviceAppPackage)
        UriFactory.buildUri(config?.authority, config?.path)
    }

    override fun connect(): Boolean {
        Logger2.infoWithTag(TAG, "connect()")
        // With no URI, no IPC is attempted and the result is false.
        if (mUri == null) {
            Logger2.infoWithTag(TAG, "connect() uri is null")
            return false
        }
        return try {
            remoteCallWithTimeout("connect", Bundle())
        } catch (e: Throwable) {
            Logger2.errorWithTag(TAG, "connect(), blocking error", e)
            false
        }
    }

    /**
     * Returns the string built by ResultFactory from the callback's code and message, or "" when
     * there is no URI or the blocking call throws.
     */
    override fun delete(): String {
        val extra = Bundle()
        extra.putString("deviceId", device.myDeviceId)
        if (mUri == null) {
            Logger2.infoWithTag(TAG, "deleteDevice() uri is null")
            return ""
        }
        return try {
            remoteCallWithTimeoutAndResponse("delete_device", extra)
        } catch (e: Throwable) {
            Logger2.errorWithTag(TAG, "deleteDevice(), blocking error", e)
            ""
        }
    }

    override fun disconnect(): Boolean {
        if (mUri == null) {
            Logger2.infoWithTag(TAG, "disconnect() uri is null")
            return false
        }
        return try {
            remoteCallWithTimeout("disconnect", Bundle())
        } catch (e: Throwable) {
            Logger2.errorWithTag(TAG, "disconnect(), blocking error", e)
            false
        }
    }

    override fun notifyEvent(code: Int) {
        val extra = Bundle()
        try {
            // Maps 1 to card_show and 0 to card_hide. Only code 3 adds request_code and deviceId
            // to the extras. Any other code goes out with an empty method name.
            val method: String = when (code) {
                1 -> "card_show"
                0 -> "card_hide"
                3 -> {
                    extra.putInt("request_code", code)
                    extra.putString("deviceId", device.myDeviceId)
                    "call"
                }
                else -> {
                    ""
                }
            }
            // Fire-and-forget: this coroutine has no timeout and stays suspended until the
            // callback resumes it.
            CoroutineScope(dispatcher).launch {
                Logger2.infoWithTag(TAG, "notify event: $code")
                remoteCall(method, extra)
            }
        } catch (e: Throwable) {
            Logger2.errorWithTag(TAG, "notify event error!", e)
        }
    }

    @Suppress("BlockingMethodInNonBlockingContext")
    private suspend fun remoteCall(method: String, extra: Bundle): Boolean {
        val resolver = mContext.contentResolver
        if (resolver == null) {
            Logger2.infoWithTag(TAG, "resolver is null")
            return false
        }
        Logger2.infoWithTag(TAG, "remoteCall start $mUri")
        // The coroutine resumes only when the provider sends a result to the callback binder or
        // when the call throws. If the provider never answers, only the caller's timeout ends the
        // wait.
        return suspendCancellableCoroutine { continuation ->
            var acquire: ContentProviderClient? = null
            try {
                extra.putBinder("callBinder", CallbackBinder { code, msg ->
                    Logger2.infoWithTag(TAG, "callback code: $code, $msg")
                    // The callback arrives on a binder thread and may come after a timeout has
                    // cancelled the continuation. Resuming a second time would throw, so only the
                    // first live resume counts. A result_code of 100 gives true; any other code,
                    // such as 0, gives false.
                    if (continuation.isActive) {
                        continuation.resume(code == 100)
                    }
                }.asBinder())
                mUri?.let { uri ->
                    acquire = resolver.acquireUnstableContentProviderClient(uri)
                    // The Bundle that call returns is ignored. If no client could be acquired,
                    // nothing is called and nothing resumes the continuation.
                    acquire?.call(method, device.myDeviceId, extra)
                }
            } catch (e: Exception) {
                Logger2.errorWithTag(TAG, "remote call error!", e)
                if (continuation.isActive) {
                    continuation.resume(false)
                }
            } finally {
                // The client is closed as soon as call returns. The result still reaches the
                // caller through the binder.
                acquire?.close()
            }
        }
    }

    @Suppress("BlockingMethodInNonBlockingContext")
    private suspend fun remoteCallAndResponse(method: String, extra: Bundle): String {
        val resolver = mContext.contentResolver
        if (resolver == null) {
            Logger2.infoWithTag(TAG, "resolver is null")
            return ""
        }
        Logger2.infoWithTag(TAG, "remoteCallAndResponse start $mUri")
        return suspendCancellableCoroutine { continuation ->
            var acquire: ContentProviderClient? = null
            try {
                extra.putBinder("callBinder", CallbackBinder { code, msg ->
                    Logger2.infoWithTag(TAG, "$method callback code: $code, ${AddressMasker.mask(msg)}")
                    val result = ResultFactory.create(code, msg)
                    if (continuation.isActive) {
                        continuation.resume(result)
                    }
                }.asBinder())
                mUri?.let { uri ->
                    acquire = resolver.acquireUnstableContentProviderClient(uri)
                    acquire?.call(method, device.myDeviceId, extra)
                }
            } catch (e: Exception) {
                Logger2.errorWithTag(TAG, "remote call error!", e)
                if (continuation.isActive) {
                    // When the call throws, the result is built with code 1 and an empty message.
                    val result = ResultFactory.create(1, "")
                    continuation.resume(result)
                }
            } finally {
                acquire?.close()
            }
        }
    }

    private fun remoteCallWithTimeout(method: String, extra: Bundle) = runBlocking {
        try {
            // 30000 ms is 30 seconds. When it runs out, the pending suspendCancellableCoroutine is
            // cancelled.
            withTimeout(30000L) {
                remoteCall(method, extra)
            }
        } catch (e: Exception) {
            Logger2.errorWithTag(TAG, "remoteCallWithTimeout timeout : ", e)
            false
        }
    }

    private fun remoteCallWithTimeoutAndResponse(method: String, extra: Bundle) = runBlocking {
        try {
            withTimeout(30000L) {
                remoteCallAndResponse(method, extra)
            }
        } catch (e: TimeoutCancellationException) {
            Logger2.errorWithTag(TAG, "remoteCallWithTimeoutAndResponse timeout : ", e)
            val result = ResultFactory.create(10, "")
            result
        } catch (e: Exception) {
            Logger2.errorWithTag(TAG, "call error : ", e)
            val result = ResultFactory.create(1, "")
            result
        }
    }

    /**
     * Receives calls from the provider process. It turns the result bundle into the (code,
     * message) callback that resumes the waiting coroutine.
     */
    private class CallbackBinder(val callback: (Int, String) -> Unit) : BinderProxy.Stub() {
        override fun onCall(type: Int, extra: Bundle?): Bundle {
            Logger2.infoWithTag(TAG, "app device service call: $type")
            if (extra == null) {
                Logger2.infoWithTag(TAG, "params null!")
                return Bundle()
            }
            when (type) {
                // result of a remote call
                196611 -> {
                    // getInt gives 0 when result_code is missing, which remoteCall reports as
                    // false.
                    val code = extra.getInt("result_code")
                    val msg = extra.getString("result_msg") ?: ""
                    callback(code, msg)
                }
            }
            return Bundle()
        }
    }
}
