/*
 * Holds a device ID and attachment string as one request value.
 */
package com.oplus.mydevices.domain.entities.requestbean

data class UpdatePairedDeviceBean(
    val deviceId: String,
    val attachment: String
)
