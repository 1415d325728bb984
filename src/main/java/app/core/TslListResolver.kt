package app.core

import com.oplus.mydevices.domain.entities.compat.DeviceModel
import com.oplus.mydevices.domain.entities.device.DeviceType
import com.oplus.mydevices.domain.entities.device.TSLItem

/**
 * Builds the TSL items of a device that a device app reports: a car gets its ranges and battery,
 * a headset (from the headset apps or typed as one) its left, right and box batteries and audio
 * modes, any other device its single battery.
 */
object TslListResolver {

    fun resolve(deviceModel: DeviceModel, packageName: String?): List<TSLItem> {
        val converter: TslConverter = when {
            deviceModel.type == DeviceType.CAR -> CarTslConverter()
            deviceModel.type == DeviceType.HEADSET || deviceModel.type == DeviceType.BT_AIRPODS ||
                packageName == "com.oplus.melody" || packageName == "com.realme.linkcn" -> HeadsetTslMapper()
            else -> BatteryTslMapper()
        }
        converter.convert(deviceModel)
        return converter.getTslList()
    }
}
