package app.core

import android.content.Context
import com.oplus.mydevices.domain.entities.device.ConnectState
import com.oplus.mydevices.domain.entities.device.DeviceInfo
import com.oplus.mydevices.domain.entities.plugin.DeviceStatus
import com.oplus.mydevices.remotecards.utils.CardsUtils

/**
 * The status line of a car: while connected, its remaining range from the car status data;
 * otherwise, or without range data, the classic device texts.
 */
class CarDeviceStatusProducer(private val context: Context) : DefaultDeviceStatusProducer(context) {

    override fun produceStatus(deviceInfo: DeviceInfo, checkVoiceEvent: Boolean): DeviceStatus {
        if (deviceInfo.deviceConnectState == ConnectState.CONNECTED) {
            val endurance = CardsUtils.getCarEnduranceText(context, CarStatusParser.getCarStatusInfo(deviceInfo))
            if (endurance.isNotBlank()) {
                return DeviceStatus(endurance)
            }
        }
        return super.produceStatus(deviceInfo, checkVoiceEvent)
    }
}
