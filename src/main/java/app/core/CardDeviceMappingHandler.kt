/*
 * Tracks which devices each card widget code is bound to, plus two sets of widget codes recorded
 * as having no device or no binding. All state lives in one immutable snapshot behind an
 * AtomicReference, and every change builds a new snapshot, with the device-to-cards index
 * recomputed from the card-to-devices map whenever that map changes. The take methods read and
 * empty a set in one atomic step, so a code recorded at the same moment is either returned now or
 * left for the next take. Readers get the current snapshot and never see a half-applied update.
 */
package app.core

import java.util.concurrent.atomic.AtomicReference

class CardDeviceMappingHandler : CardDeviceMapping {
    
    companion object {
        private const val TAG = "CardDeviceMappingHandler"
    }
    
    // Immutable data class to hold card mappings
    private data class CardMappings(
        // Card Widget Code -> Device Id List
        val cardToDevices: Map<String, List<String>> = emptyMap(),
        // Device Id -> Card Widget Codes (reverse mapping)
        val deviceToCards: Map<String, Set<String>> = emptyMap(),
        // Card IDs recorded as having no device
        val noDeviceCardIds: Set<String> = emptySet(),
        // Card IDs recorded as having no binding
        val noBindCardIds: Set<String> = emptySet()
    )
    
    // Atomic state reference for thread-safe updates
    private val state = AtomicReference(CardMappings())
    
    override fun getCardsForDevice(deviceId: String): Set<String> {
        return state.get().deviceToCards[deviceId] ?: emptySet()
    }
    
    override fun getMappedCardIds(): Set<String> {
        // The returned set is a view of the snapshot's map and does not follow later updates.
        return state.get().cardToDevices.keys
    }
    
    override fun countMappedCards(): Int = state.get().cardToDevices.size
    
    override fun recordNoDeviceCard(widgetCode: String) {
        Logger2.d(TAG, "recordNoDeviceCard $widgetCode")
        state.updateAndGet { current ->
            if (current.noDeviceCardIds.contains(widgetCode)) return@updateAndGet current
            current.copy(noDeviceCardIds = current.noDeviceCardIds + widgetCode)
        }
    }
    
    override fun takeNoDeviceCards(): Set<String> {
        var result = emptySet<String>()
        state.updateAndGet { current ->
            if (current.noDeviceCardIds.isEmpty()) {
                result = emptySet()
                return@updateAndGet current
            }
            Logger2.i(TAG, "Get and remove all no device cards: ${current.noDeviceCardIds.size} cards")
            // The set is handed over as-is; the snapshot put back holds a new empty set, so the
            // caller's set is not changed afterwards.
            result = current.noDeviceCardIds
            current.copy(noDeviceCardIds = emptySet())
        }
        return result
    }
    
    override fun recordNoBindCard(widgetCode: String) {
        Logger2.d(TAG, "recordNoBindCard $widgetCode")
        state.updateAndGet { current ->
            if (current.noBindCardIds.contains(widgetCode)) return@updateAndGet current
            current.copy(noBindCardIds = current.noBindCardIds + widgetCode)
        }
    }
    
    override fun takeNoBindCards(): Set<String> {
        var result = emptySet<String>()
        state.updateAndGet { current ->
            if (current.noBindCardIds.isEmpty()) {
                result = emptySet()
                return@updateAndGet current
            }
            Logger2.i(TAG, "Get and remove all no bind cards: ${current.noBindCardIds.size} cards")
            result = current.noBindCardIds
            current.copy(noBindCardIds = emptySet())
        }
        return result
    }
    
    override fun hasAnyMappings(): Boolean {
        val current = state.get()
        // True if a card has a device mapping or appears in either pending set.
        return current.cardToDevices.isNotEmpty() || 
               current.noDeviceCardIds.isNotEmpty() || 
               current.noBindCardIds.isNotEmpty()
    }
    
    override fun removeMapping(widgetCode: String) {
        state.updateAndGet { current ->
            val newCardToDevices = current.cardToDevices - widgetCode
            // The inverse index is rebuilt from scratch, so a device whose last card is removed
            // drops out of it.
            val newDeviceToCards = invertMapping(newCardToDevices)
            val newNoDeviceCards = current.noDeviceCardIds - widgetCode
            val newNoBindCards = current.noBindCardIds - widgetCode
            
            Logger2.i(TAG, "Removed mapping: $widgetCode")
            CardMappings(
                cardToDevices = newCardToDevices,
                deviceToCards = newDeviceToCards,
                noDeviceCardIds = newNoDeviceCards,
                noBindCardIds = newNoBindCards
            )
        }
    }
    
    override fun updateMapping(widgetCode: String, deviceIdList: List<String>) {
        state.updateAndGet { current ->
            val newCardToDevices = current.cardToDevices + (widgetCode to deviceIdList.toList())
            val newDeviceToCards = invertMapping(newCardToDevices)
            
            Logger2.i(TAG, "Updated mapping: $widgetCode -> $deviceIdList")
            current.copy(
                cardToDevices = newCardToDevices,
                deviceToCards = newDeviceToCards
            )
        }
    }
    
    override fun clearAll() {
        // Resets to an empty snapshot, which also empties both pending sets.
        state.updateAndGet { 
            Logger2.d(TAG, "Clearing all mappings")
            CardMappings()
        }
    }
    
    // Pure function to invert the mapping
    private fun invertMapping(cardToDevices: Map<String, List<String>>): Map<String, Set<String>> {
        // Example: {A: [d1, d2], B: [d1]} becomes {d1: {A, B}, d2: {A}}. A card with an empty
        // device list shows up under no device.
        val result = mutableMapOf<String, MutableSet<String>>()
        
        cardToDevices.forEach { (widgetCode, deviceList) ->
            deviceList.forEach { deviceId ->
                result.getOrPut(deviceId) { mutableSetOf() }.add(widgetCode)
            }
        }
        
        return result.filterValues { it.isNotEmpty() }
    }
}
