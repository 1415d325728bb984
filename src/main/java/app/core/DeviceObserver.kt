package app.core

/**
 * What a device app registers with AgentManager for its package: told when the app reports a
 * device added, updated or removed.
 */
interface DeviceObserver {
    fun onDeviceAdded(deviceId: String)

    fun onDeviceUpdated(deviceId: String)

    fun onDeviceRemoved(deviceId: String, isAccountExit: Boolean, pkg: String?)
}
