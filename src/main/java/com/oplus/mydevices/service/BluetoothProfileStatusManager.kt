/*
 * Binds the default Bluetooth adapter's A2DP and headset profile proxies and reports each bind or
 * loss to the given Handler as a message whose bundle holds the profile id. connectProfiles
 * requests both proxies asynchronously; the listener stores each proxy as it arrives and clears it
 * when that service drops. disconnectProfiles closes only proxies already held, so calling it
 * before the callbacks arrive leaves those later proxies open.
 */
package com.oplus.mydevices.service

import app.core.AppLogger
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Message

internal class BluetoothProfileStatusManager(
    private val context: Context,
    private val handler: Handler,
) {
    /*
    Proxies of the connected headset and A2DP bluetooth profiles
     */
    private var headsetProfile: BluetoothProfile? = null
    private var a2dpProfile: BluetoothProfile? = null

    /**
     * Null on hardware without Bluetooth, in which case connectProfiles and disconnectProfiles do
     * nothing.
     */
    val bluetoothAdapter: BluetoothAdapter? by lazy {
        BluetoothAdapter.getDefaultAdapter()
    }
    private val serviceListener = object : BluetoothProfile.ServiceListener {

        override fun onServiceConnected(
            profile: Int,
            proxy: BluetoothProfile,
        ) {
            AppLogger.info(BLUETOOTH_PROFILE_MANAGER_TAG, "Profile connected $profile")
            when (profile) {
                BluetoothProfile.HEADSET -> {
                    headsetProfile = proxy
                }

                BluetoothProfile.A2DP -> {
                    a2dpProfile = proxy
                }
            }

            // Receivers tell the events apart by what (2 for connect, 1 for disconnect) and read
            // the profile from KEY_PROFILE; a profile other than HEADSET or A2DP is still
            // reported, but no proxy is kept for it.
            val msg: Message = handler.obtainMessage(MSG_PROFILE_CONNECT)
            val bundle = Bundle()
            bundle.putInt(KEY_PROFILE, profile)
            msg.data = bundle
            handler.sendMessage(msg)
        }

        override fun onServiceDisconnected(profile: Int) {
            AppLogger.warn(BLUETOOTH_PROFILE_MANAGER_TAG, "Profile disconnected $profile")
            val msg: Message = handler.obtainMessage(MSG_PROFILE_DISCONNECT)
            val bundle = Bundle()
            bundle.putInt(KEY_PROFILE, profile)
            msg.data = bundle
            handler.sendMessage(msg)
            when (profile) {
                BluetoothProfile.HEADSET -> {
                    headsetProfile = null
                }

                BluetoothProfile.A2DP -> {
                    a2dpProfile = null
                }
            }
        }
    }

    fun connectProfiles() {
        bluetoothAdapter?.apply {
            getProfileProxy(context, serviceListener, BluetoothProfile.A2DP)
            getProfileProxy(context, serviceListener, BluetoothProfile.HEADSET)
        }
    }

    fun disconnectProfiles() {
        bluetoothAdapter?.apply {
            a2dpProfile?.apply {
                closeProfileProxy(BluetoothProfile.A2DP, this)
                // Clearing the field after closing means a repeated disconnectProfiles call will
                // not close the same proxy twice.
                a2dpProfile = null
            }
            headsetProfile?.apply {
                closeProfileProxy(BluetoothProfile.HEADSET, this)
                headsetProfile = null
            }
        }
    }

    companion object {
        private const val BLUETOOTH_PROFILE_MANAGER_TAG = "BluetoothProfileManager"
        private const val MSG_PROFILE_DISCONNECT = 1
        private const val MSG_PROFILE_CONNECT = 2
        private const val KEY_PROFILE = "profile_key"
    }
}
