package app.core

import com.oplus.mydevices.domain.entities.plugin.ClickEvent

/**
 * The click events of the device cards (CardEventFactory): those of the packed card, and those
 * of one device's card.
 */
interface ListSource {

    /** The click events of the packed card. */
    fun getItems(): List<ClickEvent>

    /** The click events of [device]'s card. */
    fun filterItems(device: Device): List<ClickEvent>
}
