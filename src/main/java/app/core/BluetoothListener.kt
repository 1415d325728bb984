package app.core

import android.bluetooth.BluetoothDevice

/**
 * What the Bluetooth broadcast receiver (CoreBlueToothAction) tells the Bluetooth scanner: the
 * adapter turned off, a device was renamed, connected or disconnected, unpaired, or reported a
 * new battery level.
 */
interface BluetoothListener {
    fun onBluetoothOff()

    fun onDeviceAliasChanged(device: BluetoothDevice, alias: String)

    fun onDeviceStateChanged(device: BluetoothDevice, state: Int)

    fun onDeviceUnbonded(device: BluetoothDevice)

    fun onBatteryLevelChanged(device: BluetoothDevice, batteryLevel: Int)
}
