package app.core

/** Told when the user signs in to or out of the account. */
interface AccountStatusListener {
    fun onLogin()

    fun onLogout()
}
