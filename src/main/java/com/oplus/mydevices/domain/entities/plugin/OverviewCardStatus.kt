/*
 * Carries an overview card's connection status text, an optional sub-status, a battery flag with
 * an optional battery list, and an optional event message and tag.
 */
package com.oplus.mydevices.domain.entities.plugin

import com.oplus.mydevices.domain.entities.device.BatteryInfo

data class OverviewCardStatus(
    val connectStatus: String,
    val subStatus: String? = null,
    val shouldShowBattery: Boolean = false,
    val batteryList: List<BatteryInfo>? = null,
    val eventMessage: String? = null,
    val eventTag: Int? = null
)
