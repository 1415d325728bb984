package com.oplus.mydevices.domain.entities.requestbean

import app.core.AddressMasker

/**
 * toString is overridden, but equals and hashCode still compare the full mac and attachment.
 */
data class SmartHomeDeviceBean(
    val mac: String,
    val deviceId: String?,
    val series: String,
    val attachment: String?,
    val type: Int
) {
    // The MAC address is masked and the attachment left out of the log output.
    override fun toString(): String {
        return "SmartHomeDeviceBean(mac='${AddressMasker.mask(this.mac)}', deviceId='$deviceId', series='$series', attachment='', type=$type)"
    }
}
