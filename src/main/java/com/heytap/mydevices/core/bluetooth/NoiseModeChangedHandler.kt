/*
 * Delivers an active-noise-control mode change to the status listener on the main thread when the
 * event is for the manager's current device.
 */
package com.heytap.mydevices.core.bluetooth

import app.core.Logger2
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import android.bluetooth.BluetoothDevice

internal suspend fun AirpodsBluetoothManager.handleNoiseModeChanged(
    device: BluetoothDevice?,
    ancBytes: Int,
) {
    // Any other RuntimeException is logged here and never reaches the caller; cancellation is logged and rethrown.
    try {
        // Matches on address only; a null device on both sides still counts as a match and
        // proceeds.
        if (this.device?.address != device?.address) {
            Logger2.d("AirpodsBluetoothManager", "Battery callback is not current device !")
            return
        }
        // The listener call is switched to Dispatchers.Main, so the caller may run on any
        // dispatcher and suspends until the listener returns.
        withContext(Dispatchers.Main) {
            airpodsStatusListener?.onNoiseModeChangedCallback(device, ancBytes)
        }
    } catch (e: CancellationException) {
        Logger2.d("AirpodsBluetoothManager", "Noise mode callback cancelled")
        throw e
    } catch (e: RuntimeException) {
        Logger2.e("AirpodsBluetoothManager", "Noise mode callback error: ${e.message}")
    }
}
