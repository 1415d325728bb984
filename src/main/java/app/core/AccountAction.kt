package app.core

/** Account state as the paired-device and push code need it. */
interface AccountAction {
    suspend fun isLogin(): Boolean

    suspend fun getSsoid(): String?
}
