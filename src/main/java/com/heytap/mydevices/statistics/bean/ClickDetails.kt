/*
 * Pairs a click's name and action; unlike the KEY beans, it carries no StatisticsBean annotation.
 */
package com.heytap.mydevices.statistics.bean

import androidx.annotation.Keep

@Keep
data class ClickDetails(
    val clickName: String,
    val clickAction: String
)
