/*
 * Reports a home card click: createApi uploads ver=1, clickTime, deviceCardInfo, clickDetail and
 * clickType, two of these keys differing from the property names cardInfo and clickDetails.
 */
package com.heytap.mydevices.statistics.bean

import com.heytap.mydevices.statistics.KEY
import com.heytap.mydevices.statistics.StatisticsBean

@StatisticsBean(version = 1)
data class HomeCardClickBean(
    @field:KEY(key = "clickTime") val clickTime: String,
    @field:KEY(key = "deviceCardInfo") val cardInfo: String,
    @field:KEY(key = "clickDetail") val clickDetails: String,
    @field:KEY(key = "clickType") val clickType: String
)
