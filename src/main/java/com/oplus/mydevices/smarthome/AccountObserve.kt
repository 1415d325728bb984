package com.oplus.mydevices.smarthome

import app.core.AccountManager2
import app.core.AccountStatusListener

/** Calls [onLoggedIn] each time the account logs in from now on; a logout is not reported. */
internal fun AccountManager2.observe(onLoggedIn: () -> Unit) {
    addAccountStatusListener(object : AccountStatusListener {
        override fun onLogin() = onLoggedIn()
        override fun onLogout() {}
    }, false)
}
