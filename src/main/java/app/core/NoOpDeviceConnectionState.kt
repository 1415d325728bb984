package app.core

import com.oplus.mydevices.domain.entities.device.DeviceInfo

/** The core module's CardRanker: every device card has the same rank, 0. */
class NoOpDeviceConnectionState : CardRanker {
    override fun getCardRank(device: DeviceInfo, anonymize: Boolean): Int = 0
}
