package app.core

import com.oplus.mydevices.domain.entities.compat.DeviceModel
import com.oplus.mydevices.domain.entities.device.DeviceType

/**
 * Builds the extra properties of a device that a device app reports: a car's status data and
 * shortcut states, or another device's colour and dynamic picture. Properties without a value are
 * left out.
 */
object ExtraMapResolver {

    fun resolve(deviceModel: DeviceModel): Map<String, Any> {
        val provider: AttributeProvider = if (deviceModel.type == DeviceType.CAR) {
            CarExtraPropConverter()
        } else {
            DeviceAttributeMapper()
        }
        provider.fillFromDevice(deviceModel)
        val extraMap = HashMap<String, Any>()
        provider.getPropertyMap().forEach { (key, value) ->
            if (value != null) {
                extraMap[key] = value
            }
        }
        return extraMap
    }
}
