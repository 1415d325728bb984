package app.core

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.content.pm.PackageManager
import android.os.Build
import com.oplus.mydevices.CardsApplication

/**
 * Reads the name, alias and class of a Bluetooth device. From Android 12 these need the
 * BLUETOOTH_CONNECT permission; without it the readers give null.
 */
@SuppressLint("MissingPermission")
object BluetoothNameUtils {

    @JvmStatic
    fun hasConnectPermission(): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return true
        }
        return CardsApplication.getAppContext().checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) ==
            PackageManager.PERMISSION_GRANTED
    }

    @JvmStatic
    fun hasBluetoothConnectPermission(): Boolean = hasConnectPermission()

    @JvmStatic
    fun getName(device: BluetoothDevice): String? = if (hasConnectPermission()) device.name else null

    /** The name a device card shows: the display name, or "Null" when there is none (the scanner then keeps the stored name). */
    @JvmStatic
    fun getDeviceName(device: BluetoothDevice): String = getDisplayName(device) ?: "Null"

    @JvmStatic
    fun getAlias(device: BluetoothDevice): String? {
        if (!hasConnectPermission()) {
            return null
        }
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) device.alias else device.name
    }

    /** The alias the user gave the device, else its own name. */
    @JvmStatic
    fun getDisplayName(device: BluetoothDevice?): String? {
        if (device == null) {
            return null
        }
        return getAlias(device)?.takeIf { it.isNotEmpty() } ?: getName(device)
    }

    @JvmStatic
    fun getBluetoothClass(device: BluetoothDevice): BluetoothClass? =
        if (hasConnectPermission()) device.bluetoothClass else null
}
