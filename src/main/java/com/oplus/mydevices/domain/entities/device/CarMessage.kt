/*
 * Pairs a numeric car message code with optional display text.
 */
package com.oplus.mydevices.domain.entities.device

data class CarMessage(
    val code: Long,
    val text: String?,
)
