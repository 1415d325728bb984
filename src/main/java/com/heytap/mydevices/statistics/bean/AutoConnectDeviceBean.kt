/*
 * Holds screen, call and music flags; toString omits the class name, e.g. (isScreenOn=true,
 * isCallActive=false, isMusicActive=true).
 */
package com.heytap.mydevices.statistics.bean

import androidx.annotation.Keep

@Keep
data class AutoConnectDeviceBean(val isScreenOn: Boolean, val isCallActive: Boolean, val isMusicActive: Boolean) {
    override fun toString(): String =
        "(isScreenOn=$isScreenOn, isCallActive=$isCallActive, isMusicActive=$isMusicActive)"
}
