/*
 * Reports a bind's origin and result code; @field places KEY on the backing fields that createApi
 * reads.
 */
package com.heytap.mydevices.statistics.bean

import com.heytap.mydevices.statistics.KEY
import com.heytap.mydevices.statistics.StatisticsBean

@StatisticsBean(version = 1L)
data class BindDeviceBean(
    @field:KEY(key = "from") val from: String,
    @field:KEY(key = "resultCode") val resultCode: String
)
