/*
 * Holds the current mode item alongside a mutable, reassignable list of selectable mode items.
 */
package com.oplus.mydevices.domain.entities.cards

data class ModeData(
    val currValue: ModeItem,
    var enumList: MutableList<ModeItem>
)
