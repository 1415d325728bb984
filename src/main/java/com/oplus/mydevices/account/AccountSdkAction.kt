/*
 * Adapts the callback-based account SDK to suspend functions. Each query waits for SDK init,
 * issues a callback request and awaits a CompletableDeferred that the callback completes. init()
 * sets up the SDK and wakes any thread blocked in ensureAccountSdkInitComplete. Token refreshes
 * need shouldJumpLogin or a new enough account app, and FlagHolder.flag must not be false; each
 * refresh response sets that flag. refreshTokenOnce also stores a preference, so later calls skip
 * the SDK once it is set.
 */
package com.oplus.mydevices.account

import android.content.Context
import app.core.AppUtils
import app.core.FlagHolder
import app.core.Logger2
import app.core.SharedPreferenceManager
import com.heytap.msp.account.bean.AccountResponse
import com.heytap.msp.bean.BizResponse
import com.heytap.msp.sdk.AccountSdk
import com.heytap.msp.sdk.SdkAgent
import com.heytap.msp.sdk.account.AccountConfig
import com.heytap.msp.sdk.account.AccountExtension
import com.heytap.usercenter.accountsdk.model.AccountEntity
import app.core.AccountAction
import kotlinx.coroutines.CompletableDeferred

class AccountSdkAction(
    private val context: Context
) : AccountAction {
    companion object {
        private const val TAG = "AccountSdkAction"
        private const val WAIT_INIT_TIME_OUT = 2000L

        // Account SDK
        private const val MIN_ACCOUNT_APP_SUPPORT_VERSION = 82300L
        private const val ACCOUNT_REFRESH_LIMIT_FILE = "account-refresh-token"
        private const val ACCOUNT_REFRESH_KEY = "account-refreshed"

        private const val ACCOUNT_PACKAGE = "com.oplus.vip"
    }

    /**
     * Account sdk async initialize flag
     */
    @Volatile
    internal var mIsInitComplete = false

    private val mLock: Object = Object()

    /**
     * Account sdk show account page flag
     * @see AccountConfig.extension
     */
    @Volatile
    internal var mIsShowAcPage = false

    /**
     * Blocks the calling thread, not just the coroutine, for up to WAIT_INIT_TIME_OUT (2000 ms)
     * until init() sets the flag and notifies. After a timeout or an interrupt it returns and the
     * caller goes on as if init had finished. The flag is checked again under the lock so that a
     * notify sent before the wait is not missed.
     */
    private fun ensureAccountSdkInitComplete() {
        if (mIsInitComplete) return
        synchronized(mLock) {
            if (!mIsInitComplete) {
                try {
                    mLock.wait(WAIT_INIT_TIME_OUT)
                } catch (e: InterruptedException) {
                }
            }
        }
    }

    suspend fun getToken(): String? {
        ensureAccountSdkInitComplete()
        val deferred = CompletableDeferred<String?>()
        AccountSdk.getAccountEntity { response: BizResponse ->
            Logger2.infoWithTag(TAG, "get token response code: " + response.code)
            // A null response yields a null token.
            val accountEntity = response.response as AccountEntity?
            deferred.complete(accountEntity?.authToken)
        }
        return deferred.await()
    }

    override suspend fun getSsoid(): String? {
        ensureAccountSdkInitComplete()
        val deferred = CompletableDeferred<String?>()
        AccountSdk.getAccountEntity { response: BizResponse ->
            Logger2.infoWithTag(TAG, "get ssoid response code: " + response.code)
            val accountEntity = response.response as AccountEntity?
            deferred.complete(accountEntity?.ssoid)
        }
        return deferred.await()
    }

    override suspend fun isLogin(): Boolean {
        ensureAccountSdkInitComplete()
        val deferred = CompletableDeferred<Boolean>()
        isLogin { isLogin ->
            deferred.complete(isLogin)
        }
        return deferred.await()
    }

    internal fun isLogin(loginFunc: (Boolean) -> Unit) {
        ensureAccountSdkInitComplete()
        AccountSdk.isLogin { response ->
            loginFunc(response.response as Boolean? ?: false)
        }
    }

    suspend fun refreshTokenOnce(shouldJumpLogin: Boolean): String? {
        Logger2.infoWithTag(TAG, "refreshTokenOnce: shouldJumpLogin=$shouldJumpLogin")
        val deferred = CompletableDeferred<String?>()
        // Proceeds only when three things hold: the once-only preference is unset, login may be
        // shown or the account app is new enough, and the flag is null (no refresh yet) or true
        // (last code 0).
        if (checkShouldInvokeRefreshToken(shouldJumpLogin)
            && (FlagHolder.flag == null || FlagHolder.flag == true)
        ) {
            mIsShowAcPage = false
            Logger2.infoWithTag(TAG, "refreshTokenOnce")
            AccountSdk.refreshToken { response ->
                Logger2.infoWithTag(TAG, "refreshTokenOnce: code=${response.code}")
                // A nonzero code sets the flag false, and while it stays false both refresh
                // methods return null without calling the SDK.
                FlagHolder.flag = response.code == 0
                val accountEntity = response.response as AccountResponse?
                deferred.complete(accountEntity?.token)
            }
            // Stored right after the request is issued, whatever its outcome, so later calls
            // return null even if this refresh fails.
            applyRefreshTokenOnlyOnce()
        } else {
            deferred.complete(null)
        }
        return deferred.await()
    }

    internal fun applyRefreshTokenOnlyOnce() {
        Logger2.infoWithTag(TAG, "applyRefreshTokenOnlyOnce()")
        SharedPreferenceManager.putBoolean(context,
            ACCOUNT_REFRESH_LIMIT_FILE, ACCOUNT_REFRESH_KEY, true
        )
    }

    /**
     * Example: with the preference unset, shouldJumpLogin false and an installed version code
     * below MIN_ACCOUNT_APP_SUPPORT_VERSION, this returns false and no refresh is attempted.
     */
    internal fun checkShouldInvokeRefreshToken(shouldJumpLogin: Boolean): Boolean {
        return (!SharedPreferenceManager.getBoolean(context,
            ACCOUNT_REFRESH_LIMIT_FILE, ACCOUNT_REFRESH_KEY, false
        ) && (shouldJumpLogin || checkAccountAppSupportNotJumpLogin()))
    }

    suspend fun refreshToken(shouldJumpLogin: Boolean): String? {
        Logger2.infoWithTag(TAG, "refreshToken: shouldJumpLogin=$shouldJumpLogin")
        val deferred = CompletableDeferred<String?>()
        // Uses the same gate as refreshTokenOnce without the stored once-only check, so it can
        // refresh repeatedly.
        if ((shouldJumpLogin || checkAccountAppSupportNotJumpLogin())
            && (FlagHolder.flag == null || FlagHolder.flag == true)) {
            Logger2.infoWithTag(TAG, "refreshToken")
            AccountSdk.refreshToken { response ->
                Logger2.infoWithTag(TAG, "refreshToken: code=${response.code}")
                FlagHolder.flag = response.code == 0
                val accountEntity = response.response as AccountResponse?
                deferred.complete(accountEntity?.token)
            }
        } else {
            deferred.complete(null)
        }
        return deferred.await()
    }

    internal fun checkAccountAppSupportNotJumpLogin(): Boolean {
        // At or above MIN_ACCOUNT_APP_SUPPORT_VERSION, refreshes may go ahead even when
        // shouldJumpLogin is false.
        val vc = AppUtils.getPackageVersionCode(context, ACCOUNT_PACKAGE)
        Logger2.debugWithTag(TAG, "get current ac version: $vc")
        return vc >= MIN_ACCOUNT_APP_SUPPORT_VERSION
    }

    fun init() {
        Logger2.infoWithTag(TAG, "init")
        // init sdk
        SdkAgent.init(context)

        AccountSdk.init(context, AccountConfig.Builder()
            .isExp(false)
            .extension(object : AccountExtension() {
                // Always reports the app as foreground to the SDK.
                override fun isForeground(): Boolean {
                    return true
                }

                override fun isShowAcPage(): Boolean {
                    return mIsShowAcPage
                }
            })
            .build())

        // Set and notified under mLock so that threads waiting in ensureAccountSdkInitComplete
        // wake as soon as init completes.
        synchronized(mLock) {
            mIsInitComplete = true
            mLock.notifyAll()
        }
    }

    fun removeCallbacks() {
        Logger2.infoWithTag(TAG, "removeCallbacks")
        AccountSdk.removeAllCallbacks()
    }
}
