/*
 * Reads the device card order and removed lists from a multi-process store as comma-separated
 * strings, and sends a new order or hidden IDs as JSON through a UI IPC request instead of writing
 * the store.
 */
package com.oplus.mydevices.settings

import app.core.CardSettingsActionApi
import app.core.CardSettingsStore
import app.core.JsonUtils
import app.core.UiIpcManager

class CardSettingsAction(
    private val multiProcessSp: CardSettingsStore,
    private val innerIpcManager: UiIpcManager
) : CardSettingsActionApi {
    override val isSupported: Boolean
        get() = true

    override fun getOrderList(): List<String?> {
        val str = multiProcessSp.getString("my_device", "order_list", "")
        // A blank or missing value gives an empty list, and "a,b" splits to ["a","b"].
        return if (str.isBlank()) {
            emptyList()
        } else {
            str.split(",")
        }
    }

    override val removedList: List<String>
        get() {
            val str = multiProcessSp.getString("my_device", "removed_list", "")
            return if (str.isBlank()) {
                emptyList()
            } else {
                str.split(",")
            }
        }

    override suspend fun saveOrderList(list: List<String?>): Boolean {
        // If serialization returns null, an empty string is sent.
        innerIpcManager.remoteRequest(
            "settings",
            "sort_change",
            JsonUtils.toJson(list) ?: "",
            null
        )
        // The result does not depend on the remote request.
        return true
    }

    override suspend fun saveHideDeviceIds(list: List<String?>): Boolean {
        innerIpcManager.remoteRequest(
            "settings",
            "visible_change",
            JsonUtils.toJson(list) ?: "",
            null
        )
        return true
    }
}
