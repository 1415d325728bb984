/*
 * Holds one event's timestamp and text content, tagged with its service and event codes.
 */
package com.oplus.mydevices.domain.entities.device

data class EventMessage(
    val timestamp: Long,
    val content: String,
    val serviceCode: String,
    val eventCode: String
)
