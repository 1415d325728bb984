package app.core

import com.oplus.mydevices.domain.entities.linkage.PairedDevice
import com.oplus.mydevices.domain.entities.requestbean.SmartHomeDeviceBean

/**
 * The paired device as the smart home server takes it (UISmartHomeSdkReqProcessor's bind and
 * update): the device's own id is its mac, the server's id is the bean's deviceId (null until the
 * bind gave one), the name is its series, and the whole paired device rides along as the
 * attachment, so that the server gives it back unchanged.
 */
fun PairedDevice.toSmartHomeDeviceBean(): SmartHomeDeviceBean = SmartHomeDeviceBean(
    mac = deviceId,
    deviceId = serverDeviceId.ifEmpty { null },
    series = deviceName,
    attachment = toJson(this),
    type = boundStatus
)

/** The paired device back from the server's bean: its attachment, with the server's id. */
fun SmartHomeDeviceBean.toPairedDevice(): PairedDevice {
    val attached = JsonUtils.fromJson(attachment, PairedDevice::class.java)
    return (attached ?: PairedDevice(deviceId = mac, boundStatus = type, deviceName = series))
        .copy(serverDeviceId = deviceId ?: "")
}
