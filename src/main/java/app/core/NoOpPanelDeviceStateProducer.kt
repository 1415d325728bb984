package app.core

import com.oplus.mydevices.domain.entities.device.DeviceInfo

/** The core module's PanelDeviceStateProducer: every panel device has the state 0. */
class NoOpPanelDeviceStateProducer : PanelDeviceStateProducer {
    override fun getPanelDeviceState(device: DeviceInfo, isNetworkConnected: Boolean): Int = 0
}
