/*
 * Forwards system clock changes (ACTION_TIME_CHANGED) to registered TimeListener objects.
 * addListener and removeListener are synchronized and keep the receiver registered on the given
 * context only while at least one listener exists. The first add registers it, and removing the
 * last listener unregisters it. Each broadcast starts a coroutine on the Default dispatcher that
 * calls every listener.
 */
package com.heytap.mydevices.core.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import app.core.ComponentUtils
import app.core.Logger2
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TimeReceiver(private val context: Context) : BroadcastReceiver() {
    private val listeners = CopyOnWriteArrayList<TimeListener>()

    @Synchronized
    fun addListener(listener: TimeListener) {
        Logger2.logger.debugWithTag(TAG, "addListener")
        if (listeners.isEmpty()) {
            registerReceiver()
        }
        listeners.addIfAbsent(listener)
    }

    @Synchronized
    fun removeListener(listener: TimeListener) {
        Logger2.logger.debugWithTag(TAG, "removeListener")
        listeners.remove(listener)
        if (listeners.isEmpty()) {
            unregisterReceiver()
        }
    }

    /**
     * A new scope is created for each broadcast, so nothing in this class ever cancels these
     * coroutines.
     */
    private fun notifyTimeChanged() {
        CoroutineScope(Dispatchers.Default).launch {
            listeners.forEach {
                it.onTimeChanged()
            }
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        Logger2.logger.debugWithTag(TAG, "action:" + intent?.action)
        // intent may be null here; a null action falls to the else branch and is only logged.
        when (intent?.action) {
            Intent.ACTION_TIME_CHANGED -> {
                notifyTimeChanged()
            }
            else -> {
                Logger2.logger.warnWithTag(
                    TAG,
                    "Don't handle this action:" + intent?.action
                )
            }
        }
    }

    private fun registerReceiver() {
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_TIME_CHANGED)
        ComponentUtils.registerReceiverSafe(context, this, filter)
    }

    private fun unregisterReceiver() {
        ComponentUtils.unregisterReceiverSafe(context, this)
    }

    interface TimeListener {
        fun onTimeChanged()
    }

    companion object {
        const val TAG = "TimeReceiver"
    }
}
