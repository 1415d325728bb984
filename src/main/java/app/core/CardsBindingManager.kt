package app.core

/**
 * The device bound to each launcher card (by widget code), kept in [cardsBindingDao].
 */
class CardsBindingManager(private val cardsBindingDao: CardsBindingDao) {

    fun bind(deviceId: String, widgetCode: String) {
        cardsBindingDao.save(widgetCode, deviceId)
    }

    fun unbind(widgetCode: String) {
        cardsBindingDao.remove(widgetCode)
    }

    fun unbindCard(widgetCode: String) {
        cardsBindingDao.remove(widgetCode)
    }

    /** The one device bound to the card, or null when it has none or several. */
    fun getBoundDeviceId(widgetCode: String): String? = cardsBindingDao.get(widgetCode)

    /** Drops every card of [cardType] bound to [deviceId]. */
    fun removeCard(deviceId: String, cardType: Int) {
        cardsBindingDao.removeByDevice(deviceId, cardType)
    }
}
