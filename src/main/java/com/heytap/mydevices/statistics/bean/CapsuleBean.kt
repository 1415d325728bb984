/*
 * Reports a capsule's device name, device type and capsule type, each under its own property name,
 * with ver=1.
 */
package com.heytap.mydevices.statistics.bean

import com.heytap.mydevices.statistics.KEY
import com.heytap.mydevices.statistics.StatisticsBean

@StatisticsBean(version = 1L)
data class CapsuleBean(
    @field:KEY(key = "deviceName") val deviceName: String,
    @field:KEY(key = "deviceType") val deviceType: String,
    @field:KEY(key = "capsuleType") val capsuleType: String
)
