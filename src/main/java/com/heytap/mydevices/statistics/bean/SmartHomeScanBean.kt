package com.heytap.mydevices.statistics.bean

import com.heytap.mydevices.statistics.KEY
import com.heytap.mydevices.statistics.StatisticsBean

/**
 * 扫描上报数据
 */
@StatisticsBean(version = 1)
data class SmartHomeScanBean(
    @KEY(key = "scanTime")
    val scanTime:String,
    @KEY(key = "scanResult")
    val scanResult:String,
)
