/*
 * Bridges the platform's call-state callbacks to a CallStateCallback. register() subscribes the
 * inner PhoneStateListener for call-state events, each event is forwarded to the callback, and
 * unregister() detaches the listener by asking for no events.
 */
package app.core

import android.content.Context
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager

class CallStateMonitor(
    context: Context,
    private val listener: CallStateCallback // 自定义回调接口
) : CallListenerRegistrar { // 实现接口

    private val telephonyManager: TelephonyManager =
        context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

    private val phoneStateListener = object : PhoneStateListener() {
        // The phone number argument is dropped, so callers learn only the new state.
        override fun onCallStateChanged(state: Int, phoneNumber: String?) {
            listener.onCallStateChanged(state)
        }
    }

    /**
     * 开始监听电话状态
     */
    override fun register() {
        telephonyManager.listen(
            phoneStateListener,
            PhoneStateListener.LISTEN_CALL_STATE
        )
    }

    /**
     * 停止监听电话状态
     */
    override fun unregister() {
        telephonyManager.listen(
            phoneStateListener,
            PhoneStateListener.LISTEN_NONE
        )
    }
}
