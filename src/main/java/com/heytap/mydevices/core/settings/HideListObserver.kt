/*
 * Content observer that passes every change on its watched URI to the repository, which re-reads
 * the hidden list.
 */
package com.heytap.mydevices.core.settings

import android.database.ContentObserver
import android.net.Uri

/**
 * 隐藏设备列表变化监听器
 */
class HideListObserver(private val repository: SettingsRepository) : ContentObserver(null) {
    override fun onChange(selfChange: Boolean, uri: Uri?) {
        super.onChange(selfChange, uri)
        // 通知仓库隐藏列表可能已经变化
        repository.onHideListChanged()
    }
}
