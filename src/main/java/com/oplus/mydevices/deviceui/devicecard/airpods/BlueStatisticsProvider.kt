/*
 * Supplies a BlueStatistics instance on demand by invoking Statistics.create, and may return null.
 */
package com.oplus.mydevices.deviceui.devicecard.airpods

import com.heytap.mydevices.statistics.Statistics
import com.heytap.mydevices.statistics.guide.BlueStatistics

internal object BlueStatisticsProvider : () -> BlueStatistics? {
    override fun invoke(): BlueStatistics? = Statistics.create(BlueStatistics::class.java)
}
