package app.core

import android.content.Context
import com.oplus.mydevices.domain.entities.device.DeviceInfo
import com.oplus.mydevices.domain.entities.device.TVProtocolType

/** The card text for the device's online flag. */
fun DeviceInfo.getOnlineStateText(context: Context): String? =
    context.getString(if (online) StringRes.deviceOnline else StringRes.deviceOffline)

/** The card text while a TV is cast to over one of its protocols; empty when it is not. */
fun DeviceInfo?.getTvProtocolText(context: Context): String {
    val protocol = this?.deviceStatusData?.tvProtocolType
    return if (protocol == null || protocol == TVProtocolType.OTHERS) "" else context.getString(StringRes.status_casting)
}

/** Reads the property [name] of this object through its getter (getX/isX) or its field; null when it has none. */
fun Any.getProperty(name: String): Any? {
    val suffix = name.replaceFirstChar { it.uppercaseChar() }
    val getter = javaClass.methods.firstOrNull {
        it.parameterCount == 0 && (it.name == "get$suffix" || it.name == "is$suffix" || it.name == name)
    }
    if (getter != null) return getter.invoke(this)
    var type: Class<*>? = javaClass
    while (type != null) {
        val field = type.declaredFields.firstOrNull { it.name == name }
        if (field != null) {
            field.isAccessible = true
            return field.get(this)
        }
        type = type.superclass
    }
    return null
}
