package app.core

import java.util.concurrent.ConcurrentHashMap

/**
 * Which devices each visible quick-app card shows. A card is added when it is shown and removed
 * when it is hidden; a shown card that answered "not bound" or "no device" is kept apart as a
 * card without devices.
 */
class CardMappingHandler {

    private val cardDevices = ConcurrentHashMap<String, List<String>>()
    private val cardsWithoutDevice: MutableSet<String> = ConcurrentHashMap.newKeySet()

    fun addMapping(cardId: String, devices: List<String>) {
        cardDevices[cardId] = devices.toList()
        if (devices.isNotEmpty()) {
            cardsWithoutDevice.remove(cardId)
        }
    }

    /** Replaces the devices of a card that is visible; a card not shown is left out. */
    fun updateDevices(cardId: String, devices: List<String>) {
        if (cardDevices.containsKey(cardId)) {
            addMapping(cardId, devices)
        }
    }

    fun removeMapping(cardId: String) {
        cardDevices.remove(cardId)
        cardsWithoutDevice.remove(cardId)
    }

    fun clearMappings() {
        cardDevices.clear()
        cardsWithoutDevice.clear()
    }

    fun onCardNoBind(cardId: String) {
        markWithoutDevice(cardId)
    }

    fun onCardNoDevice(cardId: String) {
        markWithoutDevice(cardId)
    }

    fun hasActiveCards(): Boolean = cardDevices.isNotEmpty()

    fun getVisibleCount(): Int = cardDevices.size

    fun getVisibleCardIds(): Set<String> = cardDevices.keys.toSet()

    /** The visible cards that show devices. */
    fun getVisibleDeviceIds(): Set<String> = cardDevices.keys.filterNot { it in cardsWithoutDevice }.toSet()

    /** The visible cards that show no device. */
    fun getHiddenDeviceIds(): Set<String> = cardDevices.keys.filter { it in cardsWithoutDevice }.toSet()

    fun getCardIdsForDevice(deviceId: String): Set<String> =
        cardDevices.filterValues { deviceId in it }.keys.toSet()

    /** Whether some visible card shows a device. */
    fun getAvailableDevices(): Boolean = cardDevices.values.any { it.isNotEmpty() }

    /** Names the current set of visible cards: their ids, sorted and joined with commas. */
    fun getMappingId(): String = cardDevices.keys.sorted().joinToString(",")

    private fun markWithoutDevice(cardId: String) {
        if (cardDevices.containsKey(cardId)) {
            cardDevices[cardId] = emptyList()
            cardsWithoutDevice.add(cardId)
        }
    }
}
