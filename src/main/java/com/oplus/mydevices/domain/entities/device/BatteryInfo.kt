/*
 * Holds one battery reading; instances order by value alone, ignoring battery type and charging.
 */
package com.oplus.mydevices.domain.entities.device

data class BatteryInfo(
    var batteryType: BatteryType? = null,
    var value: Int = 0,
    var charge: Boolean = false,
) : Comparable<BatteryInfo> {
    override fun compareTo(other: BatteryInfo): Int {
        return this.value.compareTo(other.value)
    }
}
