/*
 * Redraws the fragment's battery display when a battery-and-list pair arrives.
 */
package com.oplus.mydevices.deviceui.devicecard.airpods

internal suspend fun showBatteryOnPair(fragment: AirpodsFragment, pair: Pair<Int, IntArray>) {
    fragment.showBattery()
}
