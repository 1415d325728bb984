package com.oplus.mydevices

import android.os.Bundle
import app.core.BlueToothProxyApi
import app.core.UiIpcManager
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/** The card process's side of Bluetooth deletion: asks the core's "blue_tooth_manage" processor to remove the bond. */
class BlueToothProxy(
    private val innerIpcManager: UiIpcManager,
    private val ioDispatcher: CoroutineDispatcher
) : BlueToothProxyApi {

    override suspend fun deleteDevice(deviceId: String): String? = withContext(ioDispatcher) {
        val result = innerIpcManager.remoteRequest("blue_tooth_manage", "remove_bond", deviceId)
        (result as? Bundle)?.getString("CALL_PROCESS_RESPONSE")
    }
}
