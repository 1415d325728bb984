/*
 * Holds where a device unbind came from, its result code and the API used, as a version-1
 * statistics record keyed by field name.
 */
package com.heytap.mydevices.statistics.bean

import com.heytap.mydevices.statistics.KEY
import com.heytap.mydevices.statistics.StatisticsBean

@StatisticsBean(version = 1)
data class UnbindDeviceBean(
    @field:KEY(key = "from") val from: String,
    @field:KEY(key = "resultCode") val resultCode: String,
    @field:KEY(key = "api") val api: String
)
