/*
 * Wraps an account SDK helper to cache the token and ssoid in memory, track login state and pass
 * login and logout events to registered listeners. create() must run first, so the helper's
 * queries do not wait on an uninitialised SDK. onLogin and onLogout clear both caches and record
 * the state that addAccountStatusListener replays. They notify listeners on a coroutine over
 * defaultDispatcher, and a later event can cancel the delayed login notice. Token and ssoid reads
 * return the cached value, or fetch a value and cache it when it is non-null.
 */
package com.oplus.mydevices.account

import app.core.AccountManagerApi
import app.core.Logger2
import app.core.AccountStatusListener
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AccountManager(
    private val accountSdkAction: AccountSdkAction,
    private val defaultDispatcher: CoroutineDispatcher,
) : AccountManagerApi {
    companion object {
        private const val TAG = "AccountManager"
    }
    /**
     * Holds the pending delayed login notification; each onLogin replaces it and cancelLoginJob
     * cancels it.
     */
    private var loginJob: Job? = null
    private var token: String? = null

    private var ssoid: String? = null
    private val listeners = CopyOnWriteArrayList<AccountStatusListener>()

    @Volatile
    private var loggedIn: Boolean? = null

    override fun addAccountStatusListener(
        listener: AccountStatusListener,
        fireImmediately: Boolean
    ) {
        Logger2.debugWithTag(TAG, "addAccountStatusListener")
        // Replays the last known state before the listener is added; addIfAbsent keeps a listener
        // registered at most once.
        if (fireImmediately) {
            when (loggedIn) {
                true -> {
                    listener.onLogin()
                }
                false -> {
                    listener.onLogout()
                }
                else -> {}
            }
        }
        listeners.addIfAbsent(listener)
    }

    override fun onTokenTimeout() {
        Logger2.infoWithTag(TAG, "onTokenTimeout")
        clearTokens()
    }

    override fun removeAccountStatusListener(listener: AccountStatusListener) {
        listeners.remove(listener)
    }

    override suspend fun refreshTokenOnce(shouldJumpLogin: Boolean): Boolean {
        val newToken = accountSdkAction.refreshTokenOnce(shouldJumpLogin)
        // Unlike refreshToken, a blank token is neither cached nor reported as success.
        if (!newToken.isNullOrBlank()) {
            token = newToken
        }
        return !newToken.isNullOrBlank()
    }

    fun initSdk() {
        Logger2.debugWithTag(TAG, "initSdk")
        accountSdkAction.init()
    }

    override suspend fun getSsoid(): String? {
        var cachedSsoid = ssoid
        if (cachedSsoid != null) {
            return cachedSsoid
        }
        // Null answers are not cached, so the next call asks the SDK again.
        cachedSsoid = accountSdkAction.getSsoid()
        if (cachedSsoid != null) {
            ssoid = cachedSsoid
        }
        return cachedSsoid
    }

    override fun create() {
        Logger2.debugWithTag(TAG, "create(), init account sdk.")
        // initSdk must be the first step
        initSdk()
    }

    override fun onLogin() {
        Logger2.infoWithTag(TAG, "onLogin")
        loggedIn = true
        // Caches are dropped so the next getToken or getSsoid fetches values for the account now
        // logged in.
        clearTokens()
        // Cancelling first means repeated logins within the 2000 ms delay notify listeners once,
        // and a logout inside that window suppresses the login notice.
        cancelLoginJob()
        // notify listeners of the login after a short delay
        loginJob = CoroutineScope(defaultDispatcher).launch {
            delay(2000L)
            synchronized(listeners) {
                for (listener in listeners) {
                    listener.onLogin()
                }
            }
        }
    }

    override suspend fun refreshToken(shouldJumpLogin: Boolean): Boolean {
        Logger2.debugWithTag(TAG, "refreshToken")
        val newToken = accountSdkAction.refreshToken(shouldJumpLogin)
        // Any non-null token, blank or not, replaces the cache and counts as success.
        if (newToken != null) {
            token = newToken
        }
        return newToken != null
    }

    override suspend fun isLogin(): Boolean {
        return accountSdkAction.isLogin()
    }

    fun cancelLoginJob() {
        if (loginJob == null) {
            return
        }
        if (loginJob?.isCompleted == true) {
            loginJob = null
        } else {
            Logger2.debugWithTag(TAG, "cancel login job")
            loginJob?.cancel()
            loginJob = null
        }
    }

    override fun onLogout() {
        Logger2.infoWithTag(TAG, "onLogout")
        clearTokens()
        loggedIn = false

        cancelLoginJob()
        CoroutineScope(defaultDispatcher).launch {
            synchronized(listeners) {
                for (listener in listeners) {
                    listener.onLogout()
                }
            }
        }
    }

    fun clearTokens() {
        token = null
        ssoid = null
    }

    override suspend fun getToken(): String? {
        Logger2.debugWithTag(TAG, "getToken")
        val cachedToken = token
        if (cachedToken != null) {
            return cachedToken
        }

        val sdkToken = accountSdkAction.getToken()
        if (sdkToken != null) {
            token = sdkToken
        }
        return sdkToken
    }

    override fun release() {
        Logger2.debugWithTag(TAG, "release.")
        accountSdkAction.removeCallbacks()
    }

}
