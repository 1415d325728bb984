/*
 * Key-value click parameter whose toString masks the value when the key names a device title or
 * MAC.
 */
package com.oplus.mydevices.domain.entities.plugin

import app.core.AddressMasker
import androidx.annotation.Keep

/**
 * 描述：点击参数
 */
@Keep
data class ClickParam(
    val key: String,
    val value: String,
    val format: ParamFormat
){
    override fun toString(): String {
        // Title keys use maskTitle and MAC keys use maskMacAddress; any other key prints its value
        // as is.
        return "ClickParam(key='$key', value='${if (key == DEVICE_TITLE) AddressMasker.maskTitle(value) else if (key == DEVICE_MAC) AddressMasker.maskMacAddress(value) else value}', format='$format')"
    }

    companion object {
        private const val DEVICE_MAC = "device_mac_info"
        private const val DEVICE_TITLE = "device_title"
    }
}
