package app.core

import com.oplus.mydevices.domain.entities.device.DeviceInfo
import com.oplus.mydevices.domain.entities.plugin.OverviewCardStatus

/** The overview card status of a device from its connect state. */
interface OverviewCardStatusResolver {
    fun resolveStatus(deviceInfo: DeviceInfo, flag: Boolean): OverviewCardStatus
}
