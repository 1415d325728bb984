/*
 * Option with optional label and icon, both null unless given.
 */
package com.oplus.mydevices.domain.entities.model

data class OptionsItem(
    var label: String? = null,
    var icon: String? = null
)
