/*
 * Holds a device's icon URI and optional bitmap bytes; equals and hashCode are overridden so the
 * byte array is compared by content.
 */
package com.oplus.mydevices.domain.entities.plugin

import androidx.annotation.Keep

/**
 * 描述：设备icon位图信息
 */
@Keep
data class BitmapInfo(
    val deviceId: String,
    val iconUri: String,
    val bitmapBytes: ByteArray? = null,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as BitmapInfo

        if (deviceId != other.deviceId) return false
        if (iconUri != other.iconUri) return false
        // A data class compares arrays by reference, so contentEquals is used here; two null
        // arrays count as equal.
        if (bitmapBytes != null) {
            if (other.bitmapBytes == null) return false
            if (!bitmapBytes.contentEquals(other.bitmapBytes)) return false
        } else if (other.bitmapBytes != null) return false

        return true
    }

    override fun hashCode(): Int {
        var result = deviceId.hashCode()
        result = 31 * result + iconUri.hashCode()
        // Null bytes contribute 0, which matches equals treating two nulls as equal.
        result = 31 * result + (bitmapBytes?.contentHashCode() ?: 0)
        return result
    }
}
