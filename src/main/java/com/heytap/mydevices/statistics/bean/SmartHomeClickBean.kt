package com.heytap.mydevices.statistics.bean

import com.heytap.mydevices.statistics.KEY
import com.heytap.mydevices.statistics.StatisticsBean

/**
 * 卡片点击上报数据
 */
@StatisticsBean(version = 1)
data class SmartHomeClickBean(
    //点击时间
    @KEY(key = "clickTime")
    val clickTime:String,
    //所点击的卡片位置
    @KEY(key = "cardLocation")
    val cardLocation:String,
    //所点击卡片的设备信息
    @KEY(key = "deviceCardInfo")
    val deviceInfo:String,
    //点击类型
    @KEY(key = "clickType")
    val clickType:String,
    //点击信息的详细信息
    @KEY(key = "clickDetail")
    val clickDetails:String,

)
