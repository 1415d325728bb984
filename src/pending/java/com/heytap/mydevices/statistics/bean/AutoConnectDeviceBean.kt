package com.heytap.mydevices.statistics.bean

import core.DataModel

@DataModel
data class AutoConnectDeviceBean(val isScreenOn: Boolean, val isCallActive: Boolean, val isMusicActive: Boolean) {
    override fun toString(): String =
        "(isScreenOn=$isScreenOn, isCallActive=$isCallActive, isMusicActive=$isMusicActive)"
}
