package app.core

/** Counts the device-list changes that reach the cards (CardsManager.onDevicesChanged), in the log. */
object DeviceChangeRecorder {
    private const val TAG = "DeviceChangeRecorder"
    private var changes = 0

    fun record() {
        changes++
        Logger2.d(TAG, "device list changed, $changes times")
    }
}
