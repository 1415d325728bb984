package app.core

import com.oplus.mydevices.domain.entities.device.DeviceInfo

/**
 * What a scanner (Bluetooth, smart home, synergy, device app) tells the device manager about the
 * devices it finds. A removal outside an account logout names only the device.
 */
interface DeviceCallback {
    fun onDeviceAdded(deviceInfo: DeviceInfo)
    fun onDeviceConnectionStateChange(deviceInfo: DeviceInfo)
    fun onDeviceUpdated(deviceInfo: DeviceInfo)
    fun onDeviceRemoved(deviceId: String, isAccountExit: Boolean = false, pkg: String = "")
}
