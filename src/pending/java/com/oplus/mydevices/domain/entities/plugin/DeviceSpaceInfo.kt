package com.oplus.mydevices.domain.entities.plugin

import app.core.Keep

/**
 * 描述：设备空间信息
 */
@Keep
data class DeviceSpaceInfo(
    val version: Int,
    val panelDevices: List<PanelDevice>
)
