/*
 * Sets up the smart home IoT SDK and keeps it fed with the app's account state. initSdk reads
 * three string resources and turns SDK system logging on in debug builds or when the app has debug
 * enabled. It then initializes the platform device manager in a dev or release environment and
 * registers an account listener. Each time the SDK asks for login status, the listener reads the
 * token, ssoid and login flag from the account manager on a background coroutine and hands them
 * back in an AccountEntity. A null context makes both initSdk and isSmarthomeAppInstalled return
 * false, and the two device manager getters return SDK singletons.
 */
package com.oplus.mydevices.smarthome.action

import android.content.Context
import app.core.AccountManagerApi
import app.core.AppDispatchers
import app.core.AppUtils
import app.core.DebugFlags
import app.core.DebugOptionsApi
import app.core.Logger2
import app.core.ResIdGroupThree
import kotlinx.coroutines.SupervisorJob
import com.heytap.mydevices.common.BaseApplication
import com.heytap.smarthome.iot.account.AccountEntity
import com.heytap.smarthome.iot.account.IAccountLoginStatusListener
import com.heytap.smarthome.iot.account.IotAccountManager
import com.heytap.smarthome.iot.api.mydevice.IoTDeviceManager
import com.heytap.smarthome.iot.api.mydevice.IoTDeviceManagerApi
import com.heytap.smarthome.iot.api.platform.IoTDeviceManagerApiNew
import com.heytap.smarthome.iot.api.platform.IoTDeviceManagerNew
import com.heytap.smarthome.iot.util.IotLogUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SmarthomeApi(
    private val context: Context?,
    private val envSettings: DebugOptionsApi,
    private val accountManager: AccountManagerApi,
) {

    /**
     * Set only after init and listener registration both succeed, so a failed attempt leaves it
     * false and the next call retries; volatile makes the write visible to other threads.
     */
    @Volatile
    private var sdkInitialized = false

    /**
     * Only this one code triggers a logout; every other code is ignored.
     */
    fun handleErrorCode(code: Int) {
        if (code == 3158) {
            accountManager.onLogout()
        }
    }

    /**
     * SupervisorJob keeps one failed listener coroutine from cancelling the scope, so later
     * login-status requests can still launch.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + AppDispatchers.io)

    val isSmarthomeAppInstalled: Boolean
        get() {
            val ctx = context ?: return false
            return AppUtils.isAppInstalled(ctx, "com.heytap.smarthome")
        }

    val ioTDeviceManagerApi: IoTDeviceManagerApi
        get() = IoTDeviceManager.getInstance()

    val ioTDeviceManagerApiNew: IoTDeviceManagerApiNew
        get() = IoTDeviceManagerNew.getInstance()

    /**
     * Synchronized on this instance so two callers cannot initialize at once; a waiting caller
     * then sees the flag already true and returns early.
     */
    @Synchronized
    fun initSdk(): Boolean {
        if (sdkInitialized) {
            return sdkInitialized
        }
        val ctx = context
        if (ctx == null) {
            Logger2.forest.errorWithTag(TAG, "initSdk context is null")
            return false
        }
        val key = ctx.getString(ResIdGroupThree.firstStringResId)
        val secretKey = ctx.getString(ResIdGroupThree.secondStringResId)
        val userId = ctx.getString(ResIdGroupThree.thirdStringResId)
        // Any throwable from logging setup, SDK init or listener registration is logged and yields
        // false with the flag still unset.
        return try {
            IotLogUtil.setSystemLogOpen(DebugFlags.isDebugMode() || BaseApplication.debugEnabled)
            val isDevEnv = !envSettings.isRelease()
            Logger2.forest.infoWithTag(TAG, "init smart home sdk with env is dev: $isDevEnv")
            IoTDeviceManagerApiNew.init(ctx, key, secretKey, userId, "", 0,  isDevEnv)

            registerAccountLoginListener()

            sdkInitialized = true
            sdkInitialized
        } catch (throwable: Throwable) {
            Logger2.forest.errorWithTag(TAG, "init error!", throwable)
            false
        }
    }

    private fun registerAccountLoginListener() {
        // The reply is sent from a launched coroutine, so this callback returns before the account
        // data reaches the SDK's listener.
        IotAccountManager.getInstance().setIAccountLoginStatusListener { iAccountLoginStatusListener: IAccountLoginStatusListener ->
            coroutineScope.launch {
                val token = accountManager.getToken()
                val userId = accountManager.getSsoid()
                val isLogin = accountManager.isLogin()

                // Logs only whether the token is null or blank, never its value.
                Logger2.forest.infoWithTag(TAG, "smartHome callback to get account entity, token null ? ${token.isNullOrBlank()}, isLogin: $isLogin")
                val accountEntity = AccountEntity()
                accountEntity.setToken(token)
                accountEntity.setSsoid(userId)
                accountEntity.setLogin(isLogin)
                iAccountLoginStatusListener.onLoginStatus(accountEntity)
            }
        }
    }

    companion object {
        private const val TAG = "SmarthomeApi"
    }

}
