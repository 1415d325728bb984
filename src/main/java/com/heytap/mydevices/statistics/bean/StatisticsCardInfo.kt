/*
 * Pairs a device card's type code with its model ID, kept intact by @Keep.
 */
package com.heytap.mydevices.statistics.bean

import androidx.annotation.Keep

@Keep
data class StatisticsCardInfo(val typeCode: String, val modelId: String)
