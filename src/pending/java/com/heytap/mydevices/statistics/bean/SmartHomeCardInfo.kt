package com.heytap.mydevices.statistics.bean

import support.DataBean

/**
 * Every field is a non-null String with no default, including deviceState.
 */
@DataBean
data class SmartHomeCardInfo(
    val deviceState: String,
    val manufacCode: String,
    val categoryCode: String,
    val pid: String,
    val deviceId: String
)
