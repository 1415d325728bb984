/*
 * Asks the SAU manager for an update and, when it reports finishing, polls for the config
 * directory; once the directory appears, it stores a timestamp and deletes the old animation
 * directory. requestAirpodsConfig returns at once and works on an IO scope. Concurrent callers
 * share one lazily started request through pendingRequest, so only one update runs at a time. The
 * request clears pendingRequest when it ends, and so does a caller whose 300000 ms wait runs out,
 * which lets the next call start over.
 */
package com.heytap.mydevices.core.device.sau

import app.core.CardProcessSpImpl
import app.core.Logger2
import app.core.PermissionUtils
import app.core.SauUpdateManager
import app.core.UpdateCallback
import com.heytap.mydevices.common.BaseApplication
import java.io.File
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

class AirpodsSauConfigDao(
    private val sauApi: SauUpdateManager
) {
    /**
     * SupervisorJob keeps one failed coroutine from cancelling the scope and the other requests.
     */
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Holds the single in-flight request, or null when none is running.
     */
    private val pendingRequest = AtomicReference<Deferred<Unit>?>(null)

    /**
     * 创建一个新的并发请求
     */
    private fun createNewRequest(): Deferred<Unit> = scope.async(start = CoroutineStart.LAZY) {

        // Turns the callback API into a suspendable wait: finishing or failing both complete the
        // deferred.
        try {
            val deferred = CompletableDeferred<Unit>()
            sauApi.requestUpdate(object : UpdateCallback {
                override fun onUpdateFinish() {
                    // This can block for about 300 s while polling; finally still completes the
                    // deferred if it throws a RuntimeException.
                    try {
                        handleRasResource()
                    } catch (e: RuntimeException) {
                        Logger2.forest.errorWithTag(
                            TAG, "init failed in onUpdateFinish", e
                        )
                    } finally {
                        deferred.complete(Unit)
                    }
                }

                override fun onUpdateFailed() {
                    deferred.complete(Unit)
                }
            })
            // Waits at most 300000 ms (5 minutes); a timeout is only logged.
            withTimeout(300000L) {
                deferred.await()
            }
        } catch (e: TimeoutCancellationException) {
            Logger2.forest.warnWithTag(TAG, "Inner request timeout")
        } finally {
            // Clearing the reference on every exit lets a later requestAirpodsConfig call create a
            // fresh request.
            pendingRequest.set(null)
        }
    }

    private fun handleRasResource() {
        Logger2.forest.debugWithTag(TAG, "handleRASResource...")
        // A missing permission is only logged; polling goes ahead anyway.
        if (!PermissionUtils.hasOppoComponentSafePermission()) {
            Logger2.forest.infoWithTag(TAG, "SAU read permission not granted.")
        }

        val updated = waitForSauResource()
        if (updated) {
            Logger2.forest.infoWithTag(TAG, "SAU update succeed， delete old dialog animation resource")
            val cardProcessSp = CardProcessSpImpl(BaseApplication.context)
            // Stored in seconds, for example 1700000000123 ms becomes 1700000000.
            val currentTime = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())
            cardProcessSp.putLong(
                "my_device", "airpods_config_request_timestamp", currentTime
            )

            // delete old dialog animation resource
            val oldAnimationResDir = File(
                BaseApplication.context.filesDir.absolutePath,"airpods_dialog_animation_video"
            )
            // Deletes the old directory only when it exists as a directory.
            if (oldAnimationResDir.exists() && oldAnimationResDir.isDirectory) {
                oldAnimationResDir.deleteRecursively()
            }
        }
    }

    private fun waitForSauResource(): Boolean {
        val file = File("/data/oplus/common/sau_res/res/mydevice_airpods_config/airpods_config")
        if (!file.exists() && file.isDirectory) {
            Logger2.forest.infoWithTag(TAG, "SAU resource file not found at path: /data/oplus/common/sau_res/res/mydevice_airpods_config/airpods_config")
            return false
        }

        var retryCount = 0
        // Sleeps before each check, up to 300 checks of 1 s each, so even a directory that is
        // already present returns true only after about 1 s, with retryCount 1.
        while (retryCount < 300) {
            try {
                Thread.sleep(1000L)
                retryCount++
                val file = File("/data/oplus/common/sau_res/res/mydevice_airpods_config/airpods_config")
                if (file.exists() && file.isDirectory) {
                    Logger2.forest.infoWithTag(TAG, "SAU resource file found after $retryCount retries at path: /data/oplus/common/sau_res/res/mydevice_airpods_config/airpods_config")
                    return true
                }
                Logger2.forest.debugWithTag(TAG, "Retry $retryCount: SAU resource file not found yet")
            } catch (e: InterruptedException) {
                Logger2.forest.errorWithTag(TAG, "Thread interrupted while waiting for SAU resource file", e)
                // Restores the interrupt flag for the calling thread and stops polling, which
                // makes the method return false.
                Thread.currentThread().interrupt()
                break
            }
        }
        Logger2.forest.debugWithTag(TAG, "Retry $retryCount: SAU resource file not found timeout")
        return false
    }

    /**
     * 请求 Airpods 配置 SAU 资源，超时后清除缓存的请求，支持重试
     */
    fun requestAirpodsConfig() {
        scope.launch {
            val newRequest = createNewRequest()
            // Atomically installs newRequest only when nothing is pending; otherwise it returns
            // the existing request, so every caller ends up holding the same one.
            val request = pendingRequest.updateAndGet { existingRequest ->
                existingRequest ?: newRequest
            }
            // Only the caller that installed its request starts it; the others cancel their unused
            // lazy deferred before its body ever runs.
            if (request === newRequest) newRequest.start() else newRequest.cancel()
            checkNotNull(request) { Logger2.forest.error(TAG, "Invariant violated: request should not be null") }

            // 处理请求结果
            try {
                // Every caller, including one that joined an existing request, waits up to 300000
                // ms. On timeout it clears pendingRequest so a later call can retry, but the
                // running request is not cancelled.
                withTimeout(300000L) {
                    request.await()
                }
            } catch (e: TimeoutCancellationException) {
                Logger2.forest.warnWithTag(TAG, "Request timeout after 300000 ms")
                pendingRequest.set(null)
            }
        }
    }

    companion object  {
        private const val TAG: String = "AirpodsSauConfigDao"
    }
}
