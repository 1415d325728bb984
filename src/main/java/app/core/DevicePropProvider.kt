package app.core

/**
 * Tells whether the phone's screen is being projected to another device, and when that starts
 * and stops. PhoneMultiScreenMonitor serves it.
 */
interface DevicePropProvider {

    interface Listener {
        fun onStart()
        fun onStop()
    }

    fun addListener(listener: Listener)
    fun removeListener(listener: Listener)
}
