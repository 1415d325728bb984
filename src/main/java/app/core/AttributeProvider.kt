package app.core

import com.oplus.mydevices.domain.entities.compat.DeviceModel

/** Turns what a device model carries into a map of properties for its card. */
interface AttributeProvider {
    fun fillFromDevice(deviceModel: DeviceModel)

    fun getPropertyMap(): MutableMap<String, Any?>
}
