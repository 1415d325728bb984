package app.core

/**
 * The user's card settings: the order of the device cards and the devices hidden from the home
 * screen (SettingsRepository keeps them and tells its listeners about changes).
 */
interface SettingsRepositoryApi {

    fun addListener(listener: Listener)

    fun removeListener(listener: Listener)

    /** The device ids in card order. */
    fun orderList(): List<String?>

    fun saveOrderList(deviceIds: List<String>)

    /** The ids of the devices hidden from the home screen. */
    fun getHideIds(): List<String>

    /** Drops one device from the card order. */
    fun removeSpecificOrder(deviceId: String)

    /** Adds [hideIds] to the hidden devices. */
    fun hideDevice(hideIds: List<String>)

    /** Takes [showIds] off the hidden devices. */
    fun showDevices(showIds: List<String>)

    fun isHidden(deviceId: String): Boolean

    /** Replaces the hidden devices with [hideIds]. */
    fun onHideDeviceIdsChanged(hideIds: List<String>)

    interface Listener {

        /** The card order changed. */
        fun onOrderChanged()

        /** [ids] were shown ([isShow] true) or hidden. */
        fun onShowStateChanged(ids: List<String>, isShow: Boolean) {}
    }
}
