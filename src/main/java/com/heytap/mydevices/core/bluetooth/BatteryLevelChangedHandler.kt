/*
 * Forwards a battery update to the status listener on the main thread, but only when it concerns
 * the manager's current device.
 */
package com.heytap.mydevices.core.bluetooth

import app.core.Logger2
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import android.bluetooth.BluetoothDevice

internal suspend fun AirpodsBluetoothManager.handleBatteryLevelChanged(
    device: BluetoothDevice?,
    batteryInfo: IntArray?,
) {
    try {
        // Compares by address; if both devices are null the addresses match and the update still
        // goes through.
        if (this.device?.address != device?.address) {
            Logger2.d("AirpodsBluetoothManager", "Battery callback is not current device !")
            return
        }
        withContext(Dispatchers.Main) {
            airpodsStatusListener?.onBatteryLevelChangedCallback(device, batteryInfo)
        }
    } catch (e: CancellationException) {
        Logger2.d("AirpodsBluetoothManager", "Battery callback cancelled")
        // Rethrown so coroutine cancellation keeps propagating; other runtime errors are only
        // logged and never reach the caller.
        throw e
    } catch (e: RuntimeException) {
        Logger2.e("AirpodsBluetoothManager", "Battery callback error: ${e.message}")
    }
}
