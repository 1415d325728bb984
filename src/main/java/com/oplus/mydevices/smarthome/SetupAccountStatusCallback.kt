/*
 * Reacts to account login and logout for a SmartHomeManager. Login registers the device-change
 * listener and marks sync as pending. Logout ends the smart-home session and its connections,
 * then, on workScope, marks sync as pending and clears the devices.
 */
package com.oplus.mydevices.smarthome

import app.core.AccountStatusListener
import app.core.Logger2
import kotlinx.coroutines.launch

class SetupAccountStatusCallback(private val manager: SmartHomeManager) : AccountStatusListener {

    override fun onLogin() {
        Logger2.log("SmartHomeManager", "msp account login")
        manager.addDeviceChangedListener()
        manager.setDeviceSyncPending(true)
    }

    override fun onLogout() {
        Logger2.log("SmartHomeManager", "msp account logout!")
        manager.smartHomeAction.logout()
        manager.releaseConnections()
        manager.workScope.launch {
            manager.setDeviceSyncPending(true)
            manager.clearDevices()
        }
    }
}
