package app.core

/** Stores which devices each quick-app card (by its key, the widget code) is bound to. */
interface CardsBindingDao {
    /** Binds the card [key] to the single device [value]. */
    fun save(key: String, value: String)

    /** Binds the card [key] to the devices [value], in their order. */
    fun save(key: String, value: List<String>)

    fun find(key: String): List<String>?

    fun get(key: String): String?

    /** Moves the binding of [oldKey] to [newKey] and returns its devices. */
    fun replace(oldKey: String, newKey: String): List<String>

    fun remove(key: String)

    fun removeByDevice(deviceId: String, cardType: Int)
}
