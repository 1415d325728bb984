package app.core

/**
 * The scan policy for paired Bluetooth devices (BlueToothScannerImpl). Besides the scan it rescans
 * on request from the card UI, drops a device removed elsewhere, and clears its devices when the
 * Bluetooth app's data is cleared.
 */
interface BluetoothScanner : DeviceScanner {
    /** Reads the bonded devices; [force] refreshes known ones, [removeDeviceId] is dropped. */
    fun getBluetoothBonedDevices(force: Boolean, removeDeviceId: String)

    fun reScan(): String

    fun reScanAndRemove(removeDeviceId: String)

    fun removeDevice(device: Device): String

    fun onDataCleared()
}
