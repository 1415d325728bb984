/*
 * Registers the device with the Heytap push service and sends the resulting register ID to the
 * backend. register() starts the SDK request, and the SDK answers through registerCallback. A
 * successful onRegister passes the ID to uploadRegisterId, which runs on ioDispatcher. The
 * registering flag stays set from register() until the callback fails or the upload coroutine
 * reaches an exit that clears it, so overlapping register calls return early. The last uploaded ID
 * is stored under "my_device"/"registerId" so an unchanged ID is not sent twice.
 */
package com.oplus.mydevices.push

import app.core.AccountManagerApi
import app.core.AddressMasker
import app.core.DebugOptionsApi
import app.core.FlagHolder
import app.core.Logger2
import app.core.RequestExecutor
import app.core.ResultFactory
import app.core.SharedPreferenceManager

import android.content.Context

import com.heytap.msp.push.HeytapPushManager
import com.heytap.msp.push.callback.ICallBackResultService
import com.oplus.mydevices.CardsApplication

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.koin.core.component.KoinComponent

class PushRegister(
    private val envSettings: DebugOptionsApi,
    private val accountAction: AccountManagerApi,
    private val pushRegisterAction: RequestExecutor,
    private val ioDispatcher: CoroutineDispatcher
) : KoinComponent {

    companion object {
        private const val TAG = "PushRegister"

        /**
         * 正式服 appkey
         */
        private const val APP_KEY = "YOUR_APP_KEY"
        private const val APP_ID = "YOUR_APP_ID"

        /**
         * 测试服appkey
         */
        private const val APP_KEY_DEBUG = "YOUR_DEBUG_APP_KEY"
        private const val APP_ID_DEBUG = "YOUR_DEBUG_APP_ID"
    }

    /**
     * Read on the caller's thread, then cleared from SDK callback and IO coroutine threads, hence
     * volatile.
     */
    @Volatile
    private var registering = false

    /**
     * Only onRegister drives the flow; the other overrides just log.
     */
    private val registerCallback: ICallBackResultService = object : ICallBackResultService {
        override fun onRegister(code: Int, registerId: String) {
            if (code == 0) {
                Logger2.d(TAG, "get registerId successful! ${AddressMasker.mask(registerId)}")
                // registering stays true here; the upload coroutine clears it.
                uploadRegisterId(registerId)
            } else {
                registering = false
                Logger2.e(TAG, "push register failed! code=$code,msg=$registerId")
            }
        }

        override fun onUnRegister(code: Int) {
            if (code == 0) {
                Logger2.d(TAG, "push unRegister successful!!!  code=$code")
            } else {
                Logger2.e(TAG, "push unRegister failed!!!  code=$code")
            }
        }

        override fun onSetPushTime(code: Int, s: String) {
            Logger2.d(TAG, "onSetPushTime() code=$code, s=$s")
        }

        override fun onError(code: Int, msg: String) {
            Logger2.d(TAG, "onError() code=$code, msg=$msg")
        }

        override fun onGetPushStatus(code: Int, status: Int) {
            Logger2.d(TAG, "onGetPushStatus() code=$code, status=$status")
        }

        override fun onGetNotificationStatus(code: Int, status: Int) {
            Logger2.d(TAG, "onGetNotificationStatus() code=$code, status=$status")
        }
    }

    /**
     * Returns immediately while an earlier registration or upload is still in progress.
     */
    fun register(context: Context) {
        if (registering) {
            Logger2.d(TAG, "push registering, return")
            return
        }
        try {
            registering = true
            // Initialization runs before isSupportPush and register, which rely on the SDK being
            // set up.
            HeytapPushManager.init(context, false)
            val support = HeytapPushManager.isSupportPush(context)
            if (support) {
                Logger2.i(TAG, "support push.")
                HeytapPushManager.register(context, appId, appKey, registerCallback)
            } else {
                Logger2.e(TAG, "Not support push!!!")
                registering = false
            }
        } catch (e: Exception) {
            Logger2.e(TAG, "register Exception: $e")
            registering = false
        }
    }

    /**
     * Hands the ID to the same pushRegisterAction executor as the upload, but through the
     * suspending execute rather than executeAsync.
     */
    suspend fun unRegisterPushId(registerId: String): Boolean {
        return ResultFactory.isSuccess(pushRegisterAction.execute(registerId))
    }

    fun uploadRegisterId(registerId: String) {
        Logger2.d(TAG, "uploadRegisterId")
        CoroutineScope(ioDispatcher).launch {
            if (registerId.isBlank()) {
                Logger2.w(TAG, "registerId is blank")
                registering = false
                return@launch
            }

            if (!accountAction.isLogin()) {
                Logger2.d(TAG, "account not login, return")
                registering = false
                return@launch
            }

            // An empty default means a first-time ID never matches and is always uploaded.
            val spRegisterId = SharedPreferenceManager.getStringSuspend(
                CardsApplication.context,
                "my_device",
                "registerId",
                ""
            )

            // An unchanged ID was already accepted by the backend, so no request is made.
            if (registerId == spRegisterId) {
                Logger2.w(TAG, "already upload registerId")
                registering = false
                return@launch
            }

            // Persisting only after success means a failed upload is retried on the next register
            // call.
            val result = pushRegisterAction.executeAsync(registerId)
            if (ResultFactory.isSuccess(result)) {
                SharedPreferenceManager.putString(
                    CardsApplication.context,
                    "my_device",
                    "registerId",
                    registerId
                )
                Logger2.i(TAG, "uploadRegisterId success, save registerId!")
                registering = false
                return@launch
            }

            var pushResult = result
            // Only a token-invalid result is retried; every other failure ends the flow without
            // saving.
            if (ResultFactory.isTokenInvalid(pushResult)) {
                // Stops only when flag is exactly false; a null or true flag continues to the
                // retry.
                if (FlagHolder.flag != null && FlagHolder.flag == false) {
                    Logger2.i(TAG, "account login failed, return.")
                    registering = false
                    return@launch
                }
                Logger2.w(TAG, "token error, try again later!")
                // Waits one second, refreshes the token, then retries the upload exactly once.
                delay(1000)
                accountAction.refreshToken(false)
                pushResult = pushRegisterAction.executeAsync(registerId)
            } else {
                registering = false
                return@launch
            }

            // If the single retry also fails, nothing is saved and the next register call starts
            // over.
            if (ResultFactory.isSuccess(pushResult)) {
                SharedPreferenceManager.putString(
                    CardsApplication.context,
                    "my_device",
                    "registerId",
                    registerId
                )
                Logger2.i(TAG, "uploadRegisterId success, save registerId!")
            }
            // Reached after the retry whether it succeeded or not, so the flag is always released
            // on this path.
            registering = false
        }
    }

    /**
     * isDebug is read on each access, so a change in the debug setting applies to the next
     * register call.
     */
    private val appId: String
        get() = if (envSettings.isDebug) APP_ID_DEBUG else APP_ID

    private val appKey: String
        get() = if (envSettings.isDebug) APP_KEY_DEBUG else APP_KEY
}
