package app.core

import com.oplus.mydevices.domain.entities.linkage.PairedDevice

/** Checks on the devices of the core's lists. */
object DeviceListConverter {
    /** A paired device bound through an account: it carries that account's ssoid. */
    @JvmStatic
    fun isAccountDevice(device: PairedDevice): Boolean = !device.ssoid.isNullOrBlank()

    /** A headset that the audio linkage may make the active one: connected, with the multi-connect linkage. */
    @JvmStatic
    fun canSetActive(device: Device): Boolean = device.isConnected && device.isMultiConnectLinkageVersion

    /** A headset that the audio linkage may make inactive: one it may make active that is active now. */
    @JvmStatic
    fun canSetInactive(device: Device): Boolean = canSetActive(device) && device.isActive
}
