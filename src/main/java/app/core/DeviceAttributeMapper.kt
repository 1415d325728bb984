/*
 * Copies DeviceModel fields into one map, which getPropertyMap returns itself rather than a copy;
 * a null field leaves its key untouched.
 */
package app.core

import com.oplus.mydevices.domain.entities.compat.DeviceModel

class DeviceAttributeMapper : AttributeProvider {
    val attributes: MutableMap<String, Any?> = hashMapOf()

    override fun getPropertyMap(): MutableMap<String, Any?> = attributes

    override fun fillFromDevice(deviceModel: DeviceModel) {
        deviceModel.modelId?.let {
            // For "a&b" this stores "a".
            attributes["color"] = it.split("&")[0]
        }
        deviceModel.videoUrl?.let {
            attributes["seedling_dynamic_picture"] = it
        }
    }
}
