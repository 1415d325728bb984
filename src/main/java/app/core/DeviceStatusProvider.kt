package app.core

import com.oplus.mydevices.domain.entities.device.DeviceInfo
import com.oplus.mydevices.domain.entities.plugin.DeviceStatus

/**
 * The status line a device's panel entry shows. DeviceStatusFactory picks the provider by the
 * kind of device.
 */
interface DeviceStatusProvider {
    fun produceStatus(deviceInfo: DeviceInfo, checkVoiceEvent: Boolean): DeviceStatus
}
