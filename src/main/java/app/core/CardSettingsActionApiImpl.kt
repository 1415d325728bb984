package app.core

import android.content.Context
import android.net.Uri

/**
 * The core process's card settings: the card order and the hidden devices are kept in the shared
 * "my_device" preferences, as comma-separated device ids, which the card process's
 * CardSettingsAction reads back; each save tells the processes' SettingsRepository observers
 * (DevicesProvider's settings/orderList and settings/hideList) to read them again.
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
        notifyChanged("orderList")
        return true
    }

    override suspend fun saveHideDeviceIds(list: List<String?>): Boolean {
        multiProcessSp.putString(SP_NAME, REMOVED_LIST, list.filterNotNull().joinToString(","))
        notifyChanged("hideList")
        return true
    }

    private fun notifyChanged(path: String) =
        context.contentResolver.notifyChange(Uri.parse("content://com.oplus.mydevices.core.DevicesProvider/settings/$path"), null)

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
