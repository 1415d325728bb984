/*
 * Holds where a user-statement action came from and which operation it was, as a version-1
 * statistics record.
 */
package com.heytap.mydevices.statistics.bean

import com.heytap.mydevices.statistics.KEY
import com.heytap.mydevices.statistics.StatisticsBean

@StatisticsBean(version = 1)
data class UserStatementBean(
    @field:KEY(key = "from") val from: String,
    @field:KEY(key = "operation") val operation: String
)
