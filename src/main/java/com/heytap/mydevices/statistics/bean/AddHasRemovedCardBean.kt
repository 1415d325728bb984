/*
 * Carries an event time and card info, which createApi reports as eventTime and deviceCardInfo
 * with ver=1.
 */
package com.heytap.mydevices.statistics.bean

import com.heytap.mydevices.statistics.KEY
import com.heytap.mydevices.statistics.StatisticsBean

@StatisticsBean(version = 1)
data class AddHasRemovedCardBean(
    @field:KEY(key = "eventTime")
    val eventTime: String,
    @field:KEY(key = "deviceCardInfo")
    val cardInfo: String
)
