package app.core

import com.oplus.mydevices.domain.entities.plugin.ClickEvent

/**
 * The click events of the device cards (CardEventFactory): those of the packed card, and those
 * of one device's card.
 */
interface ClickEventProducer {

    /** The click events of the packed card. */
    fun getItems(): List<ClickEvent>

    /** The click events of [device]'s card. */
    fun getClickEvents(device: Device): List<ClickEvent>
}
