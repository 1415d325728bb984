/*
 * Pairs a shortcut id with an optional untyped state, null by default.
 */
package com.oplus.mydevices.domain.entities.cards

data class DeviceShortcut(
        val id: String,
        val state: Any? = null,
)
