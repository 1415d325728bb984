package app.core

/** Told when the phone's call state changes; [state] is a TelephonyManager CALL_STATE_ value. */
interface CallStateCallback {
    fun onCallStateChanged(state: Int)
}
