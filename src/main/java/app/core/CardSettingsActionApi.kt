package app.core

/** The order of the device cards and the devices hidden from them, as the settings edit them. */
interface CardSettingsActionApi {
    val isSupported: Boolean

    val removedList: List<String>

    fun getOrderList(): List<String?>

    suspend fun saveOrderList(list: List<String?>): Boolean

    suspend fun saveHideDeviceIds(list: List<String?>): Boolean
}
