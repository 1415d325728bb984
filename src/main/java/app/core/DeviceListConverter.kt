package app.core

import com.oplus.mydevices.domain.entities.linkage.PairedDevice

/** Checks on the devices of the core's lists. */
object DeviceListConverter {
    /** A paired device bound through an account: it carries that account's ssoid. */
    @JvmStatic
    fun isAccountDevice(device: PairedDevice): Boolean = !device.ssoid.isNullOrBlank()
}
