/*
 * Reads the A2DP-connected devices once the profile proxy binds, closes the proxy, then hands the
 * list to the callback.
 */
package com.heytap.mydevices.core.bluetooth

import android.annotation.SuppressLint
import android.bluetooth.BluetoothA2dp
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothProfile

internal class A2dpServiceListener(
    private val callback: AirpodsBluetoothManager.A2dpOrHfpConnectDeviceCallback,
) : BluetoothProfile.ServiceListener {
    @SuppressLint("MissingPermission")
    override fun onServiceConnected(profile: Int, proxy: BluetoothProfile) {
        // Other profile codes are ignored and never reach the callback.
        if (profile == BluetoothProfile.A2DP) {
            val connectedDevices = (proxy as BluetoothA2dp).connectedDevices
            // The list is already read, so the proxy is released before the callback; a null
            // adapter skips the close.
            BluetoothAdapter.getDefaultAdapter()?.closeProfileProxy(BluetoothProfile.A2DP, proxy)
            callback.deviceConnectedCallback(connectedDevices)
        }
    }

    override fun onServiceDisconnected(profile: Int) {
        // No action needed for disconnection
    }
}
