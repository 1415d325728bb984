package app.core

import com.oplus.mydevices.domain.entities.contract.CoreContract

/**
 * The core process's device contract: every known device, from all sources, and the listeners
 * told of changes. DevicesManager serves it.
 */
interface DevicesManagerApi : CoreContract {
    fun getDevices(): List<Device>
    fun getDeviceById(deviceId: String): Device?
    fun getDeviceByAddress(address: String): Device?
    fun scanDeviceApp(packageName: String, isLaunchScan: Boolean)
    fun addListener(observer: DeviceListener)
    fun removeListener(observer: DeviceListener)
}
