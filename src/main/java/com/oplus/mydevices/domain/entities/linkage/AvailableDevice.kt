package com.oplus.mydevices.domain.entities.linkage

import androidx.annotation.Keep
import app.core.AddressMasker

/**
 * A device that another phone or pad (the [peerDevice]) reports as available to take over, sent
 * as JSON in the linkage bundle. [multiConnect] tells whether the device can hold two
 * connections at once.
 */
@Keep
data class AvailableDevice(
    val mac: String,
    val multiConnect: Boolean,
    val peerDevice: PeerDevice,
) {
    override fun toString(): String {
        return "AvailableDevice(mac='${AddressMasker.mask(mac)}', multiConnect=$multiConnect, peerDevice=$peerDevice)"
    }
}
