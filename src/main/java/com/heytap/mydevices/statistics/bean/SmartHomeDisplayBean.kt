package com.heytap.mydevices.statistics.bean

import com.heytap.mydevices.statistics.KEY
import com.heytap.mydevices.statistics.StatisticsBean

/**
 * 卡片曝光上报数据
 */
@StatisticsBean(version = 1)
data class SmartHomeDisplayBean(
    //所曝光的卡片位置
    @KEY(key = "cardLocation")
    val cardLocation:String,
    //曝光时间
    @KEY(key = "expoTime")
    val expoTime:String,
    //展现卡片的设备信息列表
    @KEY(key = "deviceCardInfoList")
    val deviceInfoList:String,
)
