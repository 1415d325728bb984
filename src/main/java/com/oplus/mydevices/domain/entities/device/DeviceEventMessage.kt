/*
 * Carries one device event: type, optional timestamp, content text and code.
 */
package com.oplus.mydevices.domain.entities.device

data class DeviceEventMessage(
    val eventMessageType: Int,
    val timestamp: Long?,
    val content: String,
    val eventCode: Int,
)
