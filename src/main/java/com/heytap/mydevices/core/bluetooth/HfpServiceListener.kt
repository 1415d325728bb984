/*
 * Reads the devices connected over the headset (HFP) profile once its proxy binds, closes the
 * proxy, then reports the list to the callback.
 */
package com.heytap.mydevices.core.bluetooth

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothProfile

internal class HfpServiceListener(
    private val callback: AirpodsBluetoothManager.A2dpOrHfpConnectDeviceCallback,
) : BluetoothProfile.ServiceListener {
    @SuppressLint("MissingPermission")
    override fun onServiceConnected(profile: Int, proxy: BluetoothProfile) {
        // Only the HEADSET profile is handled; any other code leaves the callback uncalled.
        if (profile == BluetoothProfile.HEADSET) {
            val connectedDevices = (proxy as BluetoothHeadset).connectedDevices
            // Closing after reading the list frees the binding; without a default adapter the
            // close is skipped.
            BluetoothAdapter.getDefaultAdapter()?.closeProfileProxy(BluetoothProfile.HEADSET, proxy)
            callback.deviceConnectedCallback(connectedDevices)
        }
    }

    override fun onServiceDisconnected(profile: Int) {
        // No action needed for disconnection
    }
}
