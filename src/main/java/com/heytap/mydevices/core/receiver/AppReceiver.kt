/*
 * Turns system package broadcasts into calls on registered AppPackageListener objects. The first
 * addListener call registers this receiver with the application context for the removed, added,
 * replaced and data-cleared actions, and nothing here unregisters it. onReceive takes the package
 * name from the broadcast URI and drops the added and removed halves of an update. It passes the
 * rest to notifyChanged, which calls every listener from a coroutine in workScope, so callbacks
 * run off the broadcast thread (on the IO dispatcher by default).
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

class AppReceiver(private val workScope: CoroutineScope = CoroutineScope(Dispatchers.IO)) :
    BroadcastReceiver() {
    companion object {
        private const val TAG = "AppReceiver"
    }

    /**
     * Implementers must supply only the replaced and added callbacks; the data-cleared and removed
     * callbacks default to doing nothing.
     */
    interface AppPackageListener {
        fun onPackageReplaced(packageName: String)
        fun onPackageAdded(packageName: String)
        fun onPackageDataCleared(packageName: String) {}
        fun onPackageRemoved(packageName: String) {}
    }

    /**
     * Copy-on-write list, so the coroutine in notifyChanged iterates a snapshot while addListener
     * may add from another thread.
     */
    private val listeners = CopyOnWriteArrayList<AppPackageListener>()

    fun addListener(listener: AppPackageListener) {
        // The receiver is registered lazily with the first listener
        if (listeners.isEmpty()) {
            registerReceiver(BaseApplication.context)
        }
        // addIfAbsent keeps one entry per listener, so adding the same listener twice still gives
        // one callback per broadcast.
        listeners.addIfAbsent(listener)
    }

    private fun notifyChanged(
        action: String,
        packageName: String
    ) {
        Logger2.logger.debugWithTag(
            TAG,
            "notifyChanged action: $action, data: $packageName"
        )
        // Listeners are read when the coroutine runs, not when onReceive returns, so a listener
        // added in between also gets this event.
        workScope.launch {
            listeners.forEach {
                when (action) {
                    Intent.ACTION_PACKAGE_REPLACED -> {
                        it.onPackageReplaced(packageName)
                    }
                    Intent.ACTION_PACKAGE_ADDED -> {
                        it.onPackageAdded(packageName)
                    }
                    Intent.ACTION_PACKAGE_DATA_CLEARED -> {
                        it.onPackageDataCleared(packageName)
                    }
                    Intent.ACTION_PACKAGE_REMOVED -> {
                        it.onPackageRemoved(packageName)
                    }
                    else -> {}
                }
            }
        }
    }

    private fun registerReceiver(context: Context?) {
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED)
        filter.addAction(Intent.ACTION_PACKAGE_ADDED)
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED)
        filter.addAction(Intent.ACTION_PACKAGE_DATA_CLEARED)
        // Package broadcasts carry a package: URI, so without this scheme the filter would match
        // none of the four actions.
        filter.addDataScheme("package")
        ComponentUtils.registerReceiverSafe(context, this, filter)
    }

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        val data = intent.data
        if (action == null || data == null) {
            Logger2.logger.infoWithTag(TAG, "action or data is null")
            return
        }
        // For a URI such as package:com.example.app, this yields com.example.app, the package name
        // passed to listeners.
        val schemeSpecificPart = data.schemeSpecificPart
        // Added/removed broadcasts that are part of an update are skipped
        when (action) {
            // During an update the system also sends added and removed with EXTRA_REPLACING set to
            // true; skipping those means an upgrade reaches listeners only as onPackageReplaced.
            Intent.ACTION_PACKAGE_ADDED ->
                if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                    notifyChanged(Intent.ACTION_PACKAGE_ADDED, schemeSpecificPart!!)
                }

            Intent.ACTION_PACKAGE_REMOVED ->
                if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                    notifyChanged(Intent.ACTION_PACKAGE_REMOVED, schemeSpecificPart!!)
                }

            Intent.ACTION_PACKAGE_REPLACED -> notifyChanged(Intent.ACTION_PACKAGE_REPLACED, schemeSpecificPart!!)

            Intent.ACTION_PACKAGE_DATA_CLEARED -> notifyChanged(Intent.ACTION_PACKAGE_DATA_CLEARED, schemeSpecificPart!!)

            else -> Logger2.logger.infoWithTag(TAG, "Don't need to handle this action:$action")
        }
    }
}
