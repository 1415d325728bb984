package com.oplus.mydevices.domain.entities.compat

/**
 * A shortcut of a device as the device apps report it; converted to and from the cards' Shortcut
 * in ShortcutMenuKt. state is a bit field: 1 selected, 2 loading, 256 disabled.
 */
data class ShortcutMenu(
    val shortcutId: String,
    val shortcutName: String,
    val iconUri: String?,
    val iconResId: Int = 0,
    val iconHighlightResId: Int = 0,
    val action: String,
    val componentType: Int,
    val links: String? = null,
    val extra: String? = null,
    val state: Int,
    val stateData: String?,
    val style: Int,
    val componentExtra: String? = null,
)
