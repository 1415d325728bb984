package com.heytap.mydevices.core.converter.dbdata

import com.oplus.mydevices.domain.entities.cards.Shortcut
import com.oplus.mydevices.domain.entities.compat.DeviceModel
import com.oplus.mydevices.domain.entities.config.DeviceAppConfig
import com.oplus.mydevices.domain.entities.device.BatteryInfo
import com.oplus.mydevices.domain.entities.device.DeviceType

/**
 * 数据库设备卡数据结构
 */
data class DeviceCard(
    val cardId: String,
    val deviceId: String,
    val deviceType: DeviceType,
    var shortcuts: List<Shortcut> = emptyList(),
    var moreShortcuts: List<Shortcut> = emptyList(),
    var mac: String = "",
    var modelId: String = "",
    var title: String = "",
    var subTitle: String = "",
    var deviceIconUri: String = "",
    var placeholderUri: String = "",
    var status: Int = 0,
    var feature: Int = 0,
    var connectProtocol: Int = 0,
    var show: Boolean = false,
    var removeFlag: Int = 0,
    var createTime: Long = 0L,
    var updateTime: Long = 0L,
    var packageName: String = "",
    var connection: DeviceModel.Connection? = null,
    var batteryList: List<BatteryInfo> = emptyList(),
    var config: DeviceAppConfig? = null,
    var data: String? = null,
)
