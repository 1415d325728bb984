package app.core

import android.content.Context

/**
 * The core process's card settings: the card order and the hidden devices are kept in the shared
 * "my_device" preferences, as comma-separated device ids, which the card process's
 * CardSettingsAction reads back.
 */
class CardSettingsActionApiImpl(
    private val context: Context,
    private val multiProcessSp: CardSettingsStore
) : CardSettingsActionApi {
    override val isSupported: Boolean
        get() = true

    override val removedList: List<String>
        get() = read(REMOVED_LIST)

    override fun getOrderList(): List<String?> = read(ORDER_LIST)

    override suspend fun saveOrderList(list: List<String?>): Boolean {
        multiProcessSp.putString(SP_NAME, ORDER_LIST, list.filterNotNull().joinToString(","))
        return true
    }

    override suspend fun saveHideDeviceIds(list: List<String?>): Boolean {
        multiProcessSp.putString(SP_NAME, REMOVED_LIST, list.filterNotNull().joinToString(","))
        return true
    }

    private fun read(key: String): List<String> {
        val str = multiProcessSp.getString(SP_NAME, key, "")
        return if (str.isBlank()) emptyList() else str.split(",")
    }

    companion object {
        private const val SP_NAME = "my_device"
        private const val ORDER_LIST = "order_list"
        private const val REMOVED_LIST = "removed_list"
    }
}
