package app.core

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice

/** Bluetooth lookups of the device services. */
object BluetoothUtils {
    /** The remote device with this MAC address, or null without an adapter or with a malformed address. */
    @JvmStatic
    fun getRemoteDevice(address: String): BluetoothDevice? {
        if (!BluetoothAdapter.checkBluetoothAddress(address)) return null
        return BluetoothAdapter.getDefaultAdapter()?.getRemoteDevice(address)
    }
}
