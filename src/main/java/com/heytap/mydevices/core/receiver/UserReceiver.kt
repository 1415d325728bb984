/*
 * Reports to registered UserListener objects when the current user moves to the foreground or the
 * background. The first addListener call registers the receiver with the application context, and
 * it stays registered. Each broadcast with an action is handed to notifyChanged, which calls the
 * listeners from a coroutine in workScope (IO by default).
 */
package com.heytap.mydevices.core.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import app.core.ComponentUtils
import app.core.Logger2
import com.heytap.mydevices.common.BaseApplication
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class UserReceiver(private val workScope: CoroutineScope = CoroutineScope(Dispatchers.IO)) :
    BroadcastReceiver() {
    companion object {
        private const val TAG = "UserReceiver"
    }

    interface UserListener {
        fun onUserForeground()
        fun onUserBackground()
    }

    private val listeners = CopyOnWriteArrayList<UserListener>()

    fun addListener(listener: UserListener) {
        Logger2.logger.infoWithTag(TAG, "addListener")
        if (listeners.isEmpty()) {
            // Registration happens only while the list is empty, so later listeners share the
            // existing registration.
            registerReceiver(BaseApplication.context)
        }
        listeners.addIfAbsent(listener)
    }

    private fun notifyChanged(
        action: String?
    ) {
        workScope.launch {
            listeners.forEach {
                // The action is checked inside the loop, so an unexpected action is logged once
                // for each registered listener.
                when (action) {
                    Intent.ACTION_USER_FOREGROUND -> it.onUserForeground()
                    Intent.ACTION_USER_BACKGROUND -> it.onUserBackground()
                    else -> Logger2.logger.infoWithTag("AppReceiver", "Don't need to handle this action:$action")
                }
            }
        }
    }

    private fun registerReceiver(context: Context?) {
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_USER_FOREGROUND)
        filter.addAction(Intent.ACTION_USER_BACKGROUND)
        ComponentUtils.registerReceiverSafe(context, this, filter)
    }

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        if (action == null) {
            Logger2.logger.infoWithTag(TAG, "action or data is null")
            return
        }
        notifyChanged(action)
    }
}
