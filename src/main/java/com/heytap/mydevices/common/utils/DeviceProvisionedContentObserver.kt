/*
 * Registered by SetUpMonitorWrapper on the device_provisioned setting; each change is logged and
 * passed to SetUpMonitorWrapper.notifyObservers, which rechecks both setup settings.
 */
package com.heytap.mydevices.common.utils

import android.database.ContentObserver
import app.core.Logger2

class DeviceProvisionedContentObserver : ContentObserver(null) {

    override fun onChange(selfChange: Boolean) {
        super.onChange(selfChange)
        Logger2.logger.infoTagged(TAG, "device provisioned changed")
        SetUpMonitorWrapper.notifyObservers()
    }

    private val TAG = "SetUPCompleteWrapper"
}
