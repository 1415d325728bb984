/*
 * Content observer that logs each change on its watched URI and asks the repository to re-read the
 * order list. With a null handler, onChange runs on a binder thread.
 */
package com.heytap.mydevices.core.settings

import android.database.ContentObserver
import android.net.Uri
import app.core.Logger2

/**
 * 设备顺序列表变化监听器
 */
class OrderListObserver(private val repository: SettingsRepository) : ContentObserver(null) {
    override fun onChange(selfChange: Boolean, uri: Uri?) {
        super.onChange(selfChange, uri)
        Logger2.logger.debugWithTag("SettingsRepository", "orderList changed")
        // 通知仓库顺序列表可能已经变化
        repository.onOrderListChanged()
    }
}
