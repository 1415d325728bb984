package com.oplus.mydevices.domain.entities.linkage

import androidx.annotation.Keep

/**
 * The device of one Bluetooth audio profile that was last seen active: its address, whether it is
 * still the active one, and when that state last changed (wall clock, ms).
 */
@Keep
data class BtActiveDeviceInfo(
    val mac: String?,
    val isActive: Boolean,
    val timestamp: Long,
)
