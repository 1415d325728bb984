/*
 * Holds a device's main status plus optional sub-status, event message type and event code.
 */
package com.oplus.mydevices.domain.entities.plugin

import androidx.annotation.Keep

@Keep
data class DeviceStatus(
    val mainStatus: String,
    val subStatus: String? = null,
    val eventMessageType: Int? = null,
    val eventCode: Int? = null
)
