/*
 * Handles account broadcasts on a background coroutine. It first decodes an optional Base64 user
 * entity extra and stores in a shared flag whether its result code equals 30001001. It then calls
 * logout or login on the injected account service according to the action. Logout and login each
 * drop a repeat that arrives within 500 ms of the last one handled, using companion timestamps
 * that all receiver instances share. A login is skipped when the flag has been set to false.
 */
package com.oplus.mydevices.receiver

import kotlinx.coroutines.Dispatchers
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.core.AccountManagerApi
import app.core.FlagHolder
import app.core.Logger2
import com.heytap.usercenter.accountsdk.helper.Base64Helper
import com.nearme.aidl.UserEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import kotlin.math.abs

class AccountReceiver : BroadcastReceiver(), KoinComponent {

    companion object {
        private const val TAG = "AccountReceiver"

        // Times of the last handled logout/login broadcasts, used to ignore repeats within 500 ms.
        private var lastLogoutTime: Long = 0
        private var lastLoginTime: Long = 0
    }

    val accountService: AccountManagerApi by inject()

    override fun onReceive(context: Context?, intent: Intent?) {
        // onReceive returns at once; the work runs in a new scope on the IO dispatcher that
        // nothing cancels.
        CoroutineScope(Dispatchers.IO).launch {
            Logger2.infoWithTag(TAG, "onReceive: action=${intent?.action}")
            val base64 = intent?.getStringExtra("extra_broadcast_action_userentity_key")
            if (base64.isNullOrEmpty()) {
                Logger2.infoWithTag(TAG, "userEntity=NullOrEmpty")
            } else {
                val entity = UserEntity.fromGson(Base64Helper.base64Decode(base64))
                // If decoding yields no entity, the flag keeps whatever value an earlier broadcast
                // left.
                if (entity != null) {
                    Logger2.infoWithTag(TAG, "userEntity.result=${entity.result}")
                    FlagHolder.flag = entity.result == 30001001
                }
            }

            when (intent?.action) {
                "com.oppo.usercenter.account_logout",
                "com.heytap.msp.usercenter.account_logout",
                "com.heytap.usercenter.account_logout" -> {
                    Logger2.infoWithTag(TAG, "account logout")
                    // Locking on the companion makes the check and the update one step, and the
                    // time is stored only when the logout is handled. For example, logouts at
                    // 1000, 1300 and 1600 ms: 1300 is dropped (300 < 500) and 1600 is handled (600
                    // from 1000).
                    val ignoreLogout = synchronized(AccountReceiver) {
                        val now = System.currentTimeMillis()
                        (abs(now - lastLogoutTime) < 500L).also { if (!it) lastLogoutTime = now }
                    }
                    if (ignoreLogout) {
                        Logger2.warnWithTag(TAG, "Ignore at a short time.")
                        return@launch
                    }
                    accountService.onLogout()
                }

                "oppo.intent.action.usercenter.ACCOUNT_LOGIN" -> {
                    // A null flag, meaning no entity has been decoded yet, lets the login through;
                    // only an explicit false stops it.
                    if (FlagHolder.flag != null && FlagHolder.flag!!.not()) {
                        Logger2.infoWithTag(TAG, "account login failed, return.")
                        return@launch
                    }
                    Logger2.infoWithTag(TAG, "account login")
                    if (abs(System.currentTimeMillis() - lastLoginTime) < 500L) {
                        Logger2.warnWithTag(TAG, "Ignore at a short time.")
                        return@launch
                    }
                    // The time is stored only after the 500 ms check passes, so the window counts
                    // from the last handled login.
                    lastLoginTime = System.currentTimeMillis()
                    accountService.onLogin()
                }

                else -> {
                    Logger2.warnWithTag(TAG, "Don't handle this action:${intent?.action}")
                }
            }
        }
    }


}
