/*
 * Maps each device operation to an IPC request on the operation_manage channel, passing the action
 * name and device id, then reads the CALL_PROCESS_RESPONSE string from the reply Bundle.
 */
package com.oplus.mydevices.data

import android.os.Bundle
import app.core.OperationSource
import app.core.UiIpcManager

class OperationRepository(private val innerIpcManager: UiIpcManager):
    OperationSource {
    override suspend fun setActive(id: String): Boolean {
        var result = callOperation("set_active", id)
        // Yields true only for the string "true" in any letter case; a missing value or any other
        // text gives false.
        return (result as Bundle).getString("CALL_PROCESS_RESPONSE")?.toBoolean() == true
    }

    override suspend fun deleteDevice(id: String): String {
        var result = callOperation("delete_device", id)
        // Returns the response text as is, or an empty string when the key is absent.
        return ((result as Bundle).getString("CALL_PROCESS_RESPONSE"))?:""
    }

    override suspend fun connect(id: String): Boolean {
        var deviceInfo = callOperation("connect", id)
        return (deviceInfo as Bundle).getString("CALL_PROCESS_RESPONSE")?.toBoolean() == true
    }

    suspend fun disconnect(id: String): Boolean {
        var deviceInfo = callOperation("disconnect", id)
        return (deviceInfo as Bundle).getString("CALL_PROCESS_RESPONSE")?.toBoolean() == true
    }

    /**
     * extras defaults to null; every caller here passes only the action and id.
     */
    suspend fun callOperation(action:String,id:String,extras: Bundle? = null): Any? {
        return innerIpcManager.remoteRequest(
            "operation_manage",
            action,
            id,
            extras
        )
    }
}
