package app.core

/**
 * Which devices each quick-app card (widget code) shows, and the cards that answered "no device"
 * or "not bound" since they were last taken.
 */
interface CardDeviceMapping {
    fun updateMapping(widgetCode: String, deviceIdList: List<String>)

    fun removeMapping(widgetCode: String)

    fun clearAll()

    fun hasAnyMappings(): Boolean

    fun countMappedCards(): Int

    fun getMappedCardIds(): Set<String>

    fun getCardsForDevice(deviceId: String): Set<String>

    fun recordNoDeviceCard(widgetCode: String)

    fun takeNoDeviceCards(): Set<String>

    fun recordNoBindCard(widgetCode: String)

    fun takeNoBindCards(): Set<String>
}
