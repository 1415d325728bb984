/*
 * Tracks a mutable count and last time for each device address. Equality and hash cover all three
 * fields, and the printed form masks the address.
 */
package com.heytap.mydevices.core.device.airpods

import androidx.annotation.Keep
import app.core.AddressMasker

@Keep
data class DevicePopUpCntAndTime(
        val address: String,
        var count: Int,
        var lastTime: Long,
) {
    override fun equals(other: Any?): Boolean {
        if (other !is DevicePopUpCntAndTime) return false
        return address == other.address && count == other.count && lastTime == other.lastTime
    }

    override fun hashCode(): Int {
        // Changing count or lastTime alters this hash, so an instance mutated while it sits in a
        // HashSet is no longer found.
        var result = address.hashCode()
        result = 31 * result + count
        result = 31 * result + lastTime.hashCode()
        return result
    }

    override fun toString(): String {
        return "DevicePopUpCntAndTime(deviceModel='${AddressMasker.mask(address)}', count=$count, lastTime=$lastTime)"
    }


}
