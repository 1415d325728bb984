package com.oplus.mydevices.domain.entities.plugin

import androidx.annotation.Keep

/**
 * 描述：设备空间信息
 */
@Keep
data class DeviceSpaceInfo(
    val version: Int,
    val panelDevices: List<PanelDevice>
)
