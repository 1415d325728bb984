package app.core

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.telephony.TelephonyCallback
import android.telephony.TelephonyManager
import androidx.annotation.RequiresPermission

/**
 * Lint is silenced for register(), which needs READ_PHONE_STATE. Callers must hold that permission
 * before calling register().
 */
@SuppressLint("MissingPermission")
class TelephonyCallbackStateMonitor(
    private val context: Context,
    private val customCallStateListener: CallStateCallback
) : CallListenerRegistrar {
    private inner class TelephonyStateCallback() : TelephonyCallback(), TelephonyCallback.CallStateListener {
        override fun onCallStateChanged(state: Int) {
            customCallStateListener.onCallStateChanged(state)
        }

    }


    private val telephonyManager =
        context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

    private val callStateCallback = TelephonyStateCallback()

    /**
     * Unregistering works only with the same instance passed to register(), so both calls share
     * callStateCallback.
     */
    override fun unregister() {
        telephonyManager.unregisterTelephonyCallback(callStateCallback)
    }

    @RequiresPermission(Manifest.permission.READ_PHONE_STATE)
    override fun register() {
        // mainExecutor delivers call-state changes on the main thread.
        telephonyManager.registerTelephonyCallback(
            context.mainExecutor,
            callStateCallback
        )
    }
}
