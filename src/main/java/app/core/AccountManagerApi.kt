package app.core

import com.oplus.mydevices.domain.entities.contract.UiContract

/**
 * The account of the card process: sign-in state, ssoid and token, and listeners told of sign-in
 * and sign-out.
 */
interface AccountManagerApi : UiContract {
    override fun create()

    override fun release()

    fun addAccountStatusListener(listener: AccountStatusListener, fireImmediately: Boolean)

    fun removeAccountStatusListener(listener: AccountStatusListener)

    fun onLogin()

    fun onLogout()

    fun onTokenTimeout()

    suspend fun isLogin(): Boolean

    suspend fun getSsoid(): String?

    suspend fun getToken(): String?

    suspend fun refreshToken(shouldJumpLogin: Boolean): Boolean

    suspend fun refreshTokenOnce(shouldJumpLogin: Boolean): Boolean
}
