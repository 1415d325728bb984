/*
 * Fans out earbud battery, wear and noise-mode events from the Oplus Bluetooth adapter to any
 * number of in-app StatusCallback listeners through one process-wide instance. The first
 * addCallback registers the platform callback, and removeCallback unregisters it once the list
 * becomes empty, so the platform listener exists only while someone is listening. Each platform
 * event is logged and handed to a notify method, which walks the listener list while holding the
 * callbacks monitor. The listener list, adapter, feature callback and registered flag are changed
 * only inside methods that hold that same monitor, so registration and delivery never interleave.
 */
package com.heytap.mydevices.core.bluetooth

import android.bluetooth.BluetoothDevice
import android.bluetooth.OplusBluetoothAdapter
import androidx.annotation.Keep
import app.core.Logger2
import com.oplus.bluetooth.OplusBluetoothExtendFeatureCallback
import java.util.concurrent.CopyOnWriteArrayList

@Keep
class AirpodsStatusObserver private constructor() {
    companion object {
        @Volatile
        private var INSTANCE: AirpodsStatusObserver? = null

        private const val TAG = "AirpodsStatusObserver"

        /**
         * Double-checked locking: the volatile read skips the lock once an instance exists, and
         * the second null check inside the lock stops two threads that both saw null from each
         * creating an instance.
         */
        fun getInstance(): AirpodsStatusObserver =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: AirpodsStatusObserver().also { INSTANCE = it }
            }
    }

    /**
     * Fetched again on every registration attempt and set to null only by destroy().
     */
    private var adapter: OplusBluetoothAdapter? = null
    /**
     * True only after the adapter answered true to registration; addCallback reads it to decide
     * whether to register again.
     */
    private var isCallbackRegistered = false

    /**
     * Holds the exact object handed to the adapter, because unregistering needs that same
     * instance.
     */
    private var featureCallback: OplusBluetoothExtendFeatureCallback? = null

    // 使用CopyOnWriteArrayList确保线程安全
    @Volatile
    private var callbacks = CopyOnWriteArrayList<StatusCallback>()

    /**
     * Runs on whatever thread the platform delivers events on, while holding the callbacks
     * monitor, so addCallback and removeCallback wait until delivery ends; a RuntimeException from
     * one listener is logged and the remaining listeners are still called.
     */
    private fun notifyBatteryLevelChanged(device: BluetoothDevice?, levels: IntArray?) {
        synchronized(callbacks) { // 同步访问回调列表
            callbacks.forEach { cb ->
                try {
                    cb.onBatteryLevelChanged(device, levels)
                } catch (e: RuntimeException) {
                    Logger2.logger.errorWithTag(
                        TAG, "Error in battery callback: ${e.message}"
                    )
                }
            }
        }
    }

    /**
     * Same per-listener isolation and locking as battery delivery.
     */
    private fun notifyWearStatusChanged(device: BluetoothDevice?, left: Int, right: Int) {
        synchronized(callbacks) { // 同步访问回调列表
            callbacks.forEach { cb ->
                try {
                    cb.onWearStatusChanged(device, left, right)
                } catch (e: RuntimeException) {
                    Logger2.logger.errorWithTag(
                        TAG, "Error in wear status callback: ${e.message}"
                    )
                }
            }
        }
    }
    /**
     * Reached only from addCallback with the callbacks monitor held; each attempt builds a new
     * anonymous platform callback and stores it through also before the adapter receives it.
     */
    private fun registerBluetoothCallback() {
        try {
            adapter = OplusBluetoothAdapter.getOplusBluetoothAdapter()
            // A null adapter makes the safe call yield null, so result == true fails and the
            // attempt counts as a failed registration.
            val result = adapter?.registerOplusBluetoothExtendFeatureCallback(
                object : OplusBluetoothExtendFeatureCallback() {
                    @Keep
                    override fun onBatteryLevelChangedCallback(
                        device: BluetoothDevice?,
                        levels: IntArray?
                    ) {
                        Logger2.logger.infoWithTag(
                            TAG, "Battery level changed: ${levels?.contentToString()}"
                        )
                        notifyBatteryLevelChanged(device, levels)
                    }

                    @Keep
                    override fun onWearStatusChangedCallback(
                        device: BluetoothDevice?,
                        left: Int,
                        right: Int
                    ) {
                        Logger2.logger.infoWithTag(
                            TAG,
                            "Wear status changed: left=$left, right=$right"
                        )
                        notifyWearStatusChanged(device, left, right)
                    }

                    @Keep
                    override fun onNoiseModeChangedCallback(
                        device: BluetoothDevice?,
                        mode: Int
                    ) {
                        Logger2.logger.infoWithTag(
                            TAG, "onNoiseModeChangedCallback123: $mode"
                        )
                        notifyNoiseModeChanged(device, mode)
                    }

                }.also { featureCallback = it }
            )
            isCallbackRegistered = (result == true)
            // destroy() re-enters the callbacks monitor, which JVM monitors allow, and leaves the
            // flag false so a later addCallback tries to register again.
            if (!isCallbackRegistered) {
                // 注册失败时清除回调
                destroy()
            }
            Logger2.logger.infoWithTag(
                TAG, "Bluetooth callback registration result: $result"
            )
        } catch (e: SecurityException) {
            Logger2.logger.errorWithTag(
                TAG, "Failed to register bluetooth callback: ${e.message}"
            )
            isCallbackRegistered = false
        } catch (e: IllegalStateException) {
            Logger2.logger.errorWithTag(
                TAG, "Failed to register bluetooth callback: ${e.message}"
            )
            isCallbackRegistered = false
        }
    }

    /**
     * The adapter is left in place; if the platform call throws, featureCallback and the flag keep
     * their old values because they are reset only after that call.
     */
    private fun unregisterBluetoothCallback() {
        try {
            adapter?.let {
                Logger2.logger.infoWithTag(TAG, "Unregistering bluetooth callback")
                featureCallback?.let { cb -> it.unregisterOplusBluetoothExtendFeatureCallback(cb) }
            }
            featureCallback = null
            isCallbackRegistered = false
        } catch (e: IllegalArgumentException) {
            Logger2.logger.errorWithTag(
                TAG, "Failed to unregister bluetooth callback: ${e.message}"
            )
        } catch (e: IllegalStateException) {
            Logger2.logger.errorWithTag(
                TAG, "Failed to unregister bluetooth callback: ${e.message}"
            )
        }
    }

    /**
     * The contains check ignores duplicates, but registration is retried on every call while the
     * flag is false, even when the callback was already in the list.
     */
    fun addCallback(callback: StatusCallback) {
        synchronized(callbacks) { // 同步访问回调列表
            Logger2.logger.infoWithTag(
                TAG, "addCallback ${callbacks.size} isCallbackRegistered ${isCallbackRegistered}"
            )
            if (!callbacks.contains(callback)) {
                callbacks.add(callback)
                Logger2.logger.infoWithTag(
                    TAG,
                    "Callback added, total callbacks: ${callbacks.size} ${isCallbackRegistered}"
                )
            }

            // 尚未注册时注册蓝牙回调
            if (!isCallbackRegistered) {
                registerBluetoothCallback()
            }
        }
    }

    /**
     * Unregisters only when the flag says a platform callback is active; INSTANCE is not cleared,
     * so the same object serves a later addCallback.
     */
    fun destroy() {
        synchronized(callbacks) { // 同步访问回调列表
            callbacks.clear()

            if (isCallbackRegistered) {
                unregisterBluetoothCallback()
            }

            adapter = null
            isCallbackRegistered = false
            Logger2.logger.infoWithTag(TAG, "AirpodsStatusObserver destroyed")
        }
    }

    /**
     * Public, unlike the other notify methods, so code outside the class can also push a
     * noise-mode event to every listener.
     */
    fun notifyNoiseModeChanged(device: BluetoothDevice?, mode: Int) {
        synchronized(callbacks) { // 同步访问回调列表
            callbacks.forEach { cb ->
                try {
                    cb.onNoiseModeChanged(device, mode)
                } catch (e: RuntimeException) {
                    Logger2.logger.errorWithTag(
                        TAG, "Error in noise mode callback: ${e.message}"
                    )
                }
            }
        }
    }


    /**
     * Removing a listener that is not in the list does nothing, and in that case the platform
     * callback is not unregistered.
     */
    fun removeCallback(callback: StatusCallback) {
        synchronized(callbacks) { // 同步访问回调列表
            Logger2.logger.infoWithTag(
                TAG,
                "removeCallback  ${callbacks.size}"
            )
            if (callbacks.remove(callback)) {
                Logger2.logger.infoWithTag(
                    TAG,
                    "Callback removed, total callbacks: ${callbacks.size} ${callbacks}"
                )
                // 如果没有回调了，则注销蓝牙回调
                if (callbacks.isEmpty() && isCallbackRegistered) {
                    unregisterBluetoothCallback()
                }
            }
        }
    }


    // 定义状态回调接口
    interface StatusCallback {
        /**
         * Arguments come straight from the platform callback, so device and levels may be null.
         */
        fun onBatteryLevelChanged(device: BluetoothDevice?, levels: IntArray?)
        fun onWearStatusChanged(device: BluetoothDevice?, left: Int, right: Int)
        fun onNoiseModeChanged(device: BluetoothDevice?, mode: Int)
    }
}
