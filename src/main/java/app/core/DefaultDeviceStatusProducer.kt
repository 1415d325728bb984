package app.core

import android.content.Context
import com.oplus.mydevices.domain.entities.device.ConnectState
import com.oplus.mydevices.domain.entities.device.DeviceInfo
import com.oplus.mydevices.domain.entities.plugin.DeviceStatus

/**
 * The status line of a classic (not smart-home) device, picked by its connect state: connecting,
 * coordinating, connected, or else offline. Device kinds with their own texts override the parts.
 */
open class DefaultDeviceStatusProducer(private val context: Context) : DeviceStatusProvider {

    override fun produceStatus(deviceInfo: DeviceInfo, checkVoiceEvent: Boolean): DeviceStatus =
        when (deviceInfo.deviceConnectState) {
            ConnectState.CONNECTING -> getConnectingStatus(deviceInfo)
            ConnectState.COORDINATED -> getCoordinationStatus(deviceInfo)
            ConnectState.CONNECTED -> DeviceStatus(context.getString(StringRes.connected))
            else -> getOfflineStatus(deviceInfo)
        }

    open fun getConnectingStatus(deviceInfo: DeviceInfo): DeviceStatus =
        DeviceStatus(context.getString(StringRes.status_connecting))

    open fun getOfflineStatus(deviceInfo: DeviceInfo): DeviceStatus =
        DeviceStatus(context.getString(StringRes.status_offline))

    open fun getCoordinationStatus(deviceInfo: DeviceInfo): DeviceStatus =
        DeviceStatus(context.getString(StringRes.status_coordinating))
}
