package com.oplus.mydevices.smarthome

import app.core.Logger2
import kotlinx.coroutines.Job

/**
 * Runs once the device is removed: stops the unbind job and reports success.
 */
private class SmartHomeManagerUnbindDeviceCallback(private val job: Job, private val onSuccess: () -> Unit) : () -> Unit {
    override fun invoke() {
        Logger2.forest.infoWithTag("SmartHomeManager", "device is removed")
        // Cancel the waiting job first, then report success to the caller.
        job.cancel()
        onSuccess()
    }
}
