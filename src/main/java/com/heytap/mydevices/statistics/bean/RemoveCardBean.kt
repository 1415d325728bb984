package com.heytap.mydevices.statistics.bean

import com.heytap.mydevices.statistics.KEY
import com.heytap.mydevices.statistics.StatisticsBean

/**
 * 删除设备卡片
 */
@StatisticsBean(version = 1)
data class RemoveCardBean(
    @KEY(key = "eventTime")
    val eventTime:String,
    @KEY(key = "deviceCardInfo")
    val cardInfo:String,
)
