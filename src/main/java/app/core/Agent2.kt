package app.core

import android.os.Bundle
import com.oplus.mydevices.domain.entities.linkage.AvailableDevice

/** A device app (or the app itself) that the core hands device events and parameters to. */
interface Agent2 {
    fun getPackage(): String

    fun isSupported(): Boolean

    fun handleParams(params: Bundle): Bundle?

    fun clear()

    fun notifyDeviceEvent(eventType: Int, list: List<Device>)

    fun notifyAvailableDevice(availableDevice: AvailableDevice)
}
