package app.core

import com.oplus.mydevices.domain.entities.device.DeviceInfo

/**
 * Where the devices are kept between runs; DevicesDao keeps them in DevicesProvider.
 */
interface DevicesStore {
    fun queryDevice(deviceId: String): Device?
    fun getAllDevices(): List<DeviceInfo>
    fun registerObserver(observer: DeviceManager.Listener)
    fun updateConnectionState(device: Device)
    fun saveDevice(device: Device): Boolean
    fun addDevice(device: Device): Boolean
    fun remove(deviceId: String): Boolean
}
