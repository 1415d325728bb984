/*
 * Connects, pairs, disconnects and removes one Bluetooth device through the generic DeviceService
 * interface. The platform device is looked up lazily from the device's MAC address and may be
 * null, in which case connect and disconnect return false. connect sends an unpaired device into
 * bonding and a bonded one to the profile manager, while delete goes through the scanner instead.
 */
package com.heytap.mydevices.core.connect

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import app.core.BluetoothUtils
import app.core.BtProfileManager
import app.core.BluetoothScanner
import app.core.Device
import app.core.DeviceService
import app.core.Logger2
import app.core.PermissionUtils

class BluetoothDeviceService(
    val device : Device,
    private val btScanner: BluetoothScanner,
    private val profileManager : BtProfileManager
) : DeviceService
{
    // Resolved once, on first access, from device.macAddress, and checked for null in connect and
    // disconnect before it is used.
    val bluetoothDevice by lazy {
        BluetoothUtils.getRemoteDevice(device.macAddress)
    }

    val localAdapter by lazy {
        BluetoothAdapter.getDefaultAdapter()
    }


    override fun connect(): Boolean
    {
        if (bluetoothDevice == null) {
            Logger2.i(TAG, "connect#" + " device is null!")
            return false
        }

        if (!PermissionUtils.hasBluetoothConnectPermission()) {
            Logger2.e(TAG, "connect failed, missing BLUETOOTH_CONNECT permission")
            return false
        }

        // For an unpaired device the result only says whether bonding started, and no profile
        // connection is attempted on this call.
        if (bluetoothDevice!!.bondState == BluetoothDevice.BOND_NONE) {
            Logger2.i(TAG, "connect#" + ", device is not paired!")

            return startPairing()
        }

        Logger2.i(TAG, "connect#")

        return profileManager.connect(bluetoothDevice!!)
    }

    /**
     * 与设备创建配对
     */
    fun startPairing(): Boolean {
        if (!PermissionUtils.hasBluetoothConnectPermission()) {
            Logger2.e(TAG, "startPairing failed, bluetooth connect permission is not granted.")
            return false
        }

        if (!PermissionUtils.hasBluetoothScanPermission()) {
            Logger2.e(TAG, "startPairing failed, bluetooth scan permission is not granted.")
            return false
        }

        // A running discovery on the local adapter is stopped before bonding begins, and
        // createBond's result is returned as is; that result is true when bonding has started.
        if (PermissionUtils.hasBluetoothScanPermission() && localAdapter.isDiscovering) {
            localAdapter.cancelDiscovery()
        }
        return bluetoothDevice!!.createBond()
    }

    override fun delete(): String
    {
        Logger2.debug(TAG, "delete device $device")

        return btScanner.removeDevice(device)
    }

    override fun disconnect(): Boolean {
        if (bluetoothDevice == null) {
            Logger2.i(TAG, "disconnect#" + ", device is null!")
            return false
        }

        Logger2.i(TAG, "disconnect#")

        return profileManager.disconnect(bluetoothDevice!!)
    }

    companion object
    {
        private const val TAG = "BluetoothDeviceService"
    }
}
