package com.oplus.mydevices.domain.entities.plugin

import app.core.ClassMarker

/**
 * Only mainStatus is required; the other fields default to null.
 */
@ClassMarker
data class DeviceStatus(
    val mainStatus: String,
    val subStatus: String? = null,
    val eventMessageType: Int? = null,
    val eventCode: Int? = null
)
