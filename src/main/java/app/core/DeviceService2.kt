package app.core

/**
 * The core process's device contract: every known device, from all sources, and the listeners
 * told of changes. DevicesManager serves it.
 */
interface DeviceService2 {
    fun create()
    fun release()
    fun getDevices(): List<Device>
    fun getDeviceById(deviceId: String): Device?
    fun getDeviceByAddress(address: String): Device?
    fun scanDeviceApp(packageName: String, isLaunchScan: Boolean)
    fun addListener(observer: DeviceListener)
    fun removeListener(observer: DeviceListener)
}
