package com.heytap.mydevices.statistics.bean

import support.DataBean

/**
 * The fields are Int, unlike the String fields of the other beans here.
 */
@DataBean
data class SmartHomeScanResult(
    val assistantScreen:Int,
    val launcher:Int,
    val deviceCenter:Int)
