/*
 * Reports a dragged card's order id list, device type and model id as strings, under bean version
 * 1.
 */
package com.heytap.mydevices.statistics.bean

import com.heytap.mydevices.statistics.KEY
import com.heytap.mydevices.statistics.StatisticsBean

@StatisticsBean(version = 1L)
data class DragedCardBean(
    @field:KEY(key = "orderIdList") val orderIdList: String,
    @field:KEY(key = "deviceType") val deviceType: String,
    @field:KEY(key = "modelId") val modelId: String
)
