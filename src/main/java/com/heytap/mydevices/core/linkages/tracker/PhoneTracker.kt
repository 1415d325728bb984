/*
 * Forwards telephony call state changes to a StateController. start() registers a call-state
 * listener from CallListenerFactory only when READ_PHONE_STATE is granted, and stop() unregisters
 * it. Each change swaps the stored state under a lock. It then launches a coroutine on
 * ioDispatcher that calls applyMode for ringing or off-hook, and updateLevel for a return to idle
 * from another state.
 */
package com.heytap.mydevices.core.linkages.tracker

import android.telephony.TelephonyManager
import android.util.SparseArray
import app.core.BaseTracker
import app.core.hasBit
import app.core.CallListenerFactory
import app.core.CallStateCallback
import app.core.Logger2
import app.core.PermissionUtils
import app.core.StateController
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PhoneTracker(
    private val trackCallback: StateController,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : BaseTracker() {
    private val phoneStateListener: CallStateCallback = object : CallStateCallback {
        override fun onCallStateChanged(state: Int) {
            handleCallStateChange(state)
        }
    }

    private val callStateNames = SparseArray<String>().apply {
        put(TelephonyManager.CALL_STATE_IDLE, "CALL_STATE_IDLE")
        put(TelephonyManager.CALL_STATE_RINGING, "CALL_STATE_RINGING")
        put(TelephonyManager.CALL_STATE_OFFHOOK, "CALL_STATE_OFFHOOK")
    }

    private var callState = TelephonyManager.CALL_STATE_IDLE

    private val phoneStateController = CallListenerFactory.create(phoneStateListener)

    override fun onStateChanged(newState: Int) {
        if (newState.hasBit(1)) {
            onActivated()
        } else {
            onDeactivated()
        }
    }

    override fun start() {
        Logger2.logger.debugWithTag("PhoneTracker", "Phone tracker started.")
        // Without the permission nothing is registered, so no call states are reported; stop()
        // still calls unregister.
        if (!PermissionUtils.hasReadPhoneStatePermission()) {
            Logger2.logger.errorTagged("PhoneTracker", "Lack READ_PHONE_STATE permission")
            return
        }

        //客户端有对应动态权限才能开启通话监听
        phoneStateController.register()
    }

    override fun stop() {
        Logger2.logger.infoWithTag("PhoneTracker", "Phone tracker stopped.")
        phoneStateController.unregister()
    }

    private fun handleCallStateChange(currentState: Int) {
        Logger2.logger.infoWithTag(
            tag = "PhoneTracker",
            message = "callState: ${callStateNames[currentState, "undefine $currentState"]}"
        )

        // callState is updated here before the coroutine starts, and the callback receives the
        // previous state first, then the new one.
        val previousState = synchronized(this) { callState.also { callState = currentState } }
        CoroutineScope(ioDispatcher).launch {
            // Any other state value matches no branch and leads to no controller call.
            when (currentState) {
                TelephonyManager.CALL_STATE_RINGING,
                TelephonyManager.CALL_STATE_OFFHOOK,
                -> {
                    trackCallback.applyMode(true, previousState, currentState)
                }

                // Idle after idle is ignored, as when the first callback reports idle against the
                // stored initial idle. Idle after ringing or off-hook calls updateLevel with that
                // previous state.
                TelephonyManager.CALL_STATE_IDLE -> {
                    if (previousState != TelephonyManager.CALL_STATE_IDLE) {
                        trackCallback.updateLevel(true, previousState, currentState)
                    }
                }
            }
        }
    }

    companion object
}
