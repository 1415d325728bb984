package app.core

import android.os.Build
import com.heytap.mydevices.common.BaseApplication

/** Picks the call-state listening that the platform offers: TelephonyCallback from Android 12 on. */
object CallListenerFactory {
    fun create(callback: CallStateCallback): CallListenerRegistrar =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            TelephonyCallbackStateMonitor(BaseApplication.context, callback)
        } else {
            CallStateMonitor(BaseApplication.context, callback)
        }
}
