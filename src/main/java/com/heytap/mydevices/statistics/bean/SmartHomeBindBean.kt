package com.heytap.mydevices.statistics.bean

import com.heytap.mydevices.statistics.KEY
import com.heytap.mydevices.statistics.StatisticsBean

/**
 * 绑定设备事件打点数据
 */
@StatisticsBean(version = 1)
data class SmartHomeBindBean(
    //事件时间
    @KEY(key = "eventTime")
    val eventTime:String,
    //卡片位置
    @KEY(key = "cardLocation")
    val location:String,
    //卡片的设备信息
    @KEY(key = "deviceCardInfo")
    val cardInfo:String,

    )
