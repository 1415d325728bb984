/*
 * Relays left and right wear status for the current device to the status listener on the main
 * thread.
 */
package com.heytap.mydevices.core.bluetooth

import app.core.Logger2
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import android.bluetooth.BluetoothDevice

internal suspend fun AirpodsBluetoothManager.handleWearStatusChanged(
    device: BluetoothDevice?,
    leftwearstatus: Int,
    rightwearstatus: Int,
) {
    try {
        // Events for any other address are logged and dropped; two null devices compare equal and
        // pass.
        if (this.device?.address != device?.address) {
            Logger2.d("AirpodsBluetoothManager", "Battery callback is not current device !")
            return
        }
        withContext(Dispatchers.Main) {
            airpodsStatusListener?.onWearStatusChangedCallback(device, leftwearstatus, rightwearstatus)
        }
    } catch (e: CancellationException) {
        Logger2.d("AirpodsBluetoothManager", "Wear status callback cancelled")
        // Cancellation is logged then rethrown so the enclosing coroutine still stops; other
        // RuntimeExceptions are swallowed after logging.
        throw e
    } catch (e: RuntimeException) {
        Logger2.e("AirpodsBluetoothManager", "Wear status callback error: ${e.message}")
    }
}
