package app.core

import com.oplus.mydevices.domain.entities.device.DeviceInfo
import com.oplus.mydevices.domain.entities.plugin.OverviewCardStatus

/** The overview card status of a smart-home device. */
interface CardStatusSource {
    fun getCardStatus(deviceInfo: DeviceInfo, online: Boolean): OverviewCardStatus
}
