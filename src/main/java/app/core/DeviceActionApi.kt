package app.core

import com.oplus.mydevices.domain.entities.device.DeviceInfo
import com.oplus.mydevices.domain.entities.device.DeviceType

/**
 * What the core process asks of the synergy devices (pads, PCs, TVs ...): their list, their
 * changes, control and deletion. CoreOpDeviceAction serves it through the synergy service.
 */
interface DeviceActionApi {
    fun controlDevice(deviceId: String, deviceType: DeviceType, propertyId: String, value: String)
    fun isServiceBound(): Boolean
    fun transformTvAssistantDevice(oldDevices: List<DeviceInfo>)
    fun deleteDevice(device: Device): String
    fun getDeviceList(onError: (Int, String) -> Unit, onResult: (List<DeviceInfo>) -> Unit)
    fun jumpToDetailPanel(deviceId: String, deviceType: DeviceType)
    fun unRegisterDeviceChangeListener()
    fun registerDeviceChangeListener(
        onDeviceAdded: (List<DeviceInfo>) -> Unit,
        onDeviceInfoChanged: (List<DeviceInfo>) -> Unit,
        onDeviceRemoved: (List<DeviceInfo>) -> Unit
    )
    fun notifyDeviceCenterState(isShow: Boolean, deviceIds: List<String>)
    fun close()
}
