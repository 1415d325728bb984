/*
 * Watches the secure setting connect_to_pc_displayIds and treats any non-blank value as the phone
 * projecting to a PC. The content observer is registered when the first listener is added and
 * unregistered when the last one is removed. At registration the current state is read into
 * isProjection. Each change callback re-reads the setting and calls onStart or onStop on every
 * listener only when the state flips, so a change that leaves the state the same notifies nobody.
 */
package app.core

import app.core.Logger2.Companion.logger

import android.content.Context
import android.database.ContentObserver
import android.provider.Settings
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 监听手机是否投屏到电脑，并在状态变化时通知监听器
 **/
class PhoneMultiScreenMonitor(
    private val context: Context,
) : DevicePropProvider {
    // 监听器列表（线程安全）
    private val listeners = CopyOnWriteArrayList<DevicePropProvider.Listener>()

    /**
     * Tracks whether the observer is registered, so adding more listeners does not register it
     * again.
     */
    private val observing = AtomicBoolean(false)

    @Volatile
    private var isProjection = false

    /**
     * With a null Handler, onChange is not posted to any Handler's thread, which is why
     * isProjection is volatile.
     */
    private val observer = object : ContentObserver(null) {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            handleDisplayIdChanged()
        }
    }

    @Synchronized
    override fun addListener(listener: DevicePropProvider.Listener) {
        logger.debug(TAG, "addListener")
        listeners.addIfAbsent(listener)
        if (!observing.get()) {
            observing.set(true)
            registerObserver()
            // Baseline that later changes are compared against, so a listener added while
            // projection is already on gets no onStart for it.
            isProjection = isProjectingInternal()
            logger.debug(TAG, "isProjectionCache:$isProjection")
        }
    }

    @Synchronized
    override fun removeListener(listener: DevicePropProvider.Listener) {
        logger.debug(TAG, "removeListener")
        listeners.remove(listener)
        // Unregisters only when the last listener is gone and the observer is registered, so
        // removing an unknown listener does not unregister twice.
        if (listeners.isEmpty() && observing.get()) {
            observing.set(false)
            unregisterObserver()
        }
    }

    private fun handleDisplayIdChanged() {
        logger.debug(TAG, "handleDisPlayIdChanged")
        val newProjection = isProjectingInternal()
        if (newProjection != isProjection) {
            isProjection = newProjection
            logger.debug(TAG, "isProjectionCache:$isProjection")
            if (isProjection) {
                notifyProjectionStarted()
            } else {
                notifyProjectionStopped()
            }
        }
    }

    fun isProjectingInternal(): Boolean {
        logger.debug(TAG, "isOnProjectionInternal")
        val displays = Settings.Secure.getString(
            context.contentResolver,
            "connect_to_pc_displayIds"
        )
        // An unset setting reads as null; null, empty and whitespace-only values all mean not
        // projecting.
        return !displays.isNullOrBlank()
    }

    // 通知所有监听器
    fun notifyProjectionStarted() {
        listeners.forEach { it.onStart() }
    }

    fun notifyProjectionStopped() {
        listeners.forEach { it.onStop() }
    }

    fun registerObserver() {
        logger.debug(TAG, "registerObserver")
        context.contentResolver.registerContentObserver(
            Settings.Secure.getUriFor("connect_to_pc_displayIds"),
            false,
            observer
        )
    }

    fun unregisterObserver() {
        logger.debug(TAG, "unregisterObserver")
        context.contentResolver.unregisterContentObserver(observer)
    }

    companion object {
        private const val TAG = "PhoneMultiScreenMonitor"
    }
}
