package com.oplus.mydevices.smarthome

import app.core.Device

/**
 * Waits for the unbind result, reports it and drops the pending entry of the device.
 */
private suspend fun unbindDeviceJob(
    manager: SmartHomeManager,
    device: Device,
    onSuccess: () -> Unit,
    onError: (errorCode: Int, errorMsg: String) -> Unit
) {
    val success = manager.isUnbindSuccessAfterDelay(device)
    if (success) {
        onSuccess()
    } else {
        onError(1, "")
    }
    // Runs after either callback, so the pending entry is dropped on success and failure.
    manager.pendingUnbindJobs.remove(device.myDeviceId)
}
