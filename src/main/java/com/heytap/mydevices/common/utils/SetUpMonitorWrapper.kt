/*
 * Keeps one shared list of SetUpListener callbacks and registers the two content observers with
 * the system only while that list is non-empty. addObserver and removeObserver are synchronized,
 * so registering on the first add and unregistering on the last removal cannot interleave. When
 * either setting changes, its observer calls notifyObservers. That method reads both values again
 * and calls every listener only if both equal 1. Changes that leave setup incomplete are dropped
 * without notice.
 */
package com.heytap.mydevices.common.utils

import android.provider.Settings
import app.core.Logger2
import app.core.ComponentUtils.registerContentObserverSafe
import app.core.ComponentUtils.unregisterContentObserverSafe
import com.heytap.mydevices.common.BaseApplication
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Watches the device provisioning and user setup settings and notifies listeners
 * whenever a change leaves both of them complete.
 */
object SetUpMonitorWrapper {

    interface SetUpListener {
        fun onSetUpChanged()
    }

    /**
     * Copy-on-write, so notifyObservers, which is not synchronized, iterates a snapshot while
     * listeners are added or removed.
     */
    private val observers = CopyOnWriteArrayList<SetUpListener>()

    @JvmStatic
    @Synchronized
    fun addObserver(observer: SetUpListener) {
        // Emptiness is checked before adding, so registration happens only when the list goes from
        // zero listeners to one.
        if (observers.isEmpty()) {
            registerObservers()
        }
        observers.addIfAbsent(observer)
    }

    @JvmStatic
    @Synchronized
    fun removeObserver(observer: SetUpListener) {
        observers.remove(observer)
        if (observers.isEmpty()) {
            unregisterObservers()
        }
    }

    fun notifyObservers() {
        if (isUserSetupComplete()) {
            for (observer in observers) {
                observer.onSetUpChanged()
            }
        }
    }

    @JvmStatic
    fun isUserSetupComplete(): Boolean {
        return try {
            val context = BaseApplication.context
            // Missing settings default to 1, so an absent value counts as complete.
            val deviceProvisioned = Settings.Global.getInt(context.contentResolver, "device_provisioned", 1)
            val userSetupComplete = Settings.Secure.getInt(context.contentResolver, "user_setup_complete", 1)

            Logger2.logger.infoTagged(TAG, "deviceProvisioned: $deviceProvisioned; userSetupComplete: $userSetupComplete")
            deviceProvisioned == 1 && userSetupComplete == 1
        } catch (e: Exception) {
            Logger2.logger.errorTagged(TAG, "isUserSetupComplete error:${e.message}")
            // On failure, setup is reported as complete, so listeners are still notified.
            true
        }
    }

    private val deviceProvisionedObserver by lazy { DeviceProvisionedContentObserver() }
    private val setUpCompleteObserver by lazy { SetUpCompleteContentObserver() }

    fun registerObservers() {
        val context = BaseApplication.context
        registerContentObserverSafe(
            context,
            Settings.Global.getUriFor("device_provisioned"),
            false,
            deviceProvisionedObserver
        )
        registerContentObserverSafe(
            context,
            Settings.Secure.getUriFor("user_setup_complete"),
            false,
            setUpCompleteObserver
        )
    }

    fun unregisterObservers() {
        val context = BaseApplication.context
        unregisterContentObserverSafe(
            context,
            deviceProvisionedObserver
        )
        unregisterContentObserverSafe(
            context,
            setUpCompleteObserver
        )
    }

    private const val TAG = "SetUPCompleteWrapper"
}
