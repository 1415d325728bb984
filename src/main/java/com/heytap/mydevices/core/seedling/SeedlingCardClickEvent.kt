/*
 * Implements the capsule click actions by launching a coroutine on the I/O dispatcher that first
 * ends the seedling card through the helper and then sets the device active or connects it.
 */
package com.heytap.mydevices.core.seedling

import app.core.CapsuleCardClickApi
import app.core.DeviceOperation
import app.core.Logger2
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SeedlingCardClickEvent(
    private val seedlingCardHelper: SeedlingCardHelper,
    private val connectionManager: DeviceOperation,
    private val ioDispatcher: CoroutineDispatcher,
) : CapsuleCardClickApi {

    companion object {
        private const val TAG = "SeedlingCardClickEvent"
    }

    override fun clickActiveButton(deviceId: String) {
        // Each click gets a new scope that is not tied to any lifecycle, so the caller returns at
        // once. Inside the coroutine, ending the card always finishes before the device operation
        // starts.
        CoroutineScope(ioDispatcher).launch {
            seedlingCardHelper.sendEndSeedling()
            Logger2.debug(TAG, "active")
            connectionManager.setActiveState(deviceId)
        }
    }

    override fun clickConnectButton(deviceId: String) {
        CoroutineScope(ioDispatcher).launch {
            seedlingCardHelper.sendEndSeedling()
            Logger2.debug(TAG, "connect")
            connectionManager.connect(deviceId)
        }
    }

}
