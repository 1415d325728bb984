/*
 * The state flows hold the latest values and are written only here, by the A2DP receiver and by
 * the fetch and feature methods; consumers get read-only views. The MAC must be set before
 * registerAirpodsCallback. That call starts listening for connection broadcasts for the address
 * and, when a MAC is present, reads the current connect state, feature mask and battery. The noise
 * mode is written and then read back, so noiseStatus holds what the device reports.
 */
package com.oplus.mydevices.deviceui.devicecard.airpods

import android.bluetooth.BluetoothA2dp
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import app.core.Logger2
import com.heytap.mydevices.core.bluetooth.OplusBluetoothAdapterWrapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext

/**
 * The AirPods state that BlueToothViewModel mirrors for the detail panel: the battery array
 * [left, right, case, leftCharging, rightCharging, caseCharging], the two ear levels, the
 * BluetoothProfile connect state, whether the settings row is enabled (connected), the noise mode
 * and the device's feature mask. Reads and
 * writes go through OplusBluetoothAdapterWrapper; a registered receiver follows the A2DP
 * connection of the device whose MAC was set.
 */
class AirpodsData {

    companion object {
        private const val TAG = "AirpodsData"
        private const val FEATURE_NOISE_MODE = 4
    }

    /**
     * This initial array stays until the first battery read that returns at least six entries.
     */
    private val airpodsList = MutableStateFlow(intArrayOf(-2, -1, -1, -1, -1, -1))
    val airpodsListFlow = airpodsList.asStateFlow()

    private val leftBattery = MutableStateFlow(-1)
    val leftBatteryFlow = leftBattery.asStateFlow()

    private val rightBattery = MutableStateFlow(-1)
    val rightBatteryFlow = rightBattery.asStateFlow()

    private val airpodsConnectState = MutableStateFlow(-1)
    val airpodsConnectStateFlow = airpodsConnectState.asStateFlow()

    private val enabled = MutableStateFlow(false)
    val enabledFlow = enabled.asStateFlow()

    private val noiseStatus = MutableStateFlow(-1)
    val noiseStatusFlow = noiseStatus.asStateFlow()

    private val featureMask = MutableStateFlow(-1)
    val featureMaskFlow = featureMask.asStateFlow()

    /**
     * Written by setBluetoothMac and read inside the receiver on the main thread; an empty value
     * means no device is followed.
     */
    @Volatile
    private var bluetoothMac: String = ""

    private var receiver: BroadcastReceiver? = null

    fun setBluetoothMac(mac: String) {
        bluetoothMac = mac
    }

    fun setConnectState(state: Int) {
        airpodsConnectState.value = state
        // Only STATE_CONNECTED enables the row; connecting and disconnecting both count as
        // disabled.
        enabled.value = state == BluetoothProfile.STATE_CONNECTED
    }

    suspend fun registerAirpodsCallback(context: Context) {
        // A second call while a receiver is registered does nothing, and it triggers no new fetch.
        if (receiver != null) return
        val connectReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                // Broadcasts for other devices are ignored. The receiver runs on the main thread.
                if (device?.address != bluetoothMac) return
                // A broadcast without the state extra is read as disconnected.
                val state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED)
                Logger2.info(TAG, "connection state changed: $state")
                setConnectState(state)
            }
        }
        receiver = connectReceiver
        context.registerReceiver(connectReceiver, IntentFilter(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED))
        if (bluetoothMac.isNotEmpty()) {
            fetchDeviceInfo(bluetoothMac)
        }
    }

    fun unregisterAirpodsCallback(context: Context) {
        receiver?.let { context.unregisterReceiver(it) }
        // Cleared so that a later registerAirpodsCallback registers again.
        receiver = null
    }

    suspend fun fetchBatteryInfo(address: String) {
        val battery = OplusBluetoothAdapterWrapper.getBatteryInfoAsync(address)
        // A shorter reply leaves all three battery flows at their previous values. Indexes 0 and 1
        // are the left and right levels.
        if (battery.size < 6) return
        airpodsList.value = battery
        leftBattery.value = battery[0]
        rightBattery.value = battery[1]
    }

    suspend fun fetchDeviceInfo(address: String) {
        val connected = withContext(Dispatchers.IO) { OplusBluetoothAdapterWrapper.isConnected(address) }
        setConnectState(if (connected) BluetoothProfile.STATE_CONNECTED else BluetoothProfile.STATE_DISCONNECTED)
        // When the device is disconnected, the feature mask and battery flows keep their last
        // values.
        if (connected) {
            featureMask.value = withContext(Dispatchers.IO) { OplusBluetoothAdapterWrapper.getDeviceExtendFeatureMaskByAddress(address) }
            fetchBatteryInfo(address)
        }
    }

    suspend fun setExtendFeatureStatus(address: String, featureType: Int) {
        withContext(Dispatchers.IO) {
            // featureType is the mode value written for the FEATURE_NOISE_MODE feature.
            OplusBluetoothAdapterWrapper.setExtendFeatureStatus(address, FEATURE_NOISE_MODE, featureType)
        }
        getExtendFeatureStatus(address)
    }

    suspend fun getExtendFeatureStatus(address: String): Int = withContext(Dispatchers.IO) {
        // The also block runs on the caller's context after the IO read, so noiseStatus changes
        // only once the value has come back.
        OplusBluetoothAdapterWrapper.getExtendFeatureStatusByAddress(address, FEATURE_NOISE_MODE)
    }.also { noiseStatus.value = it }
}
