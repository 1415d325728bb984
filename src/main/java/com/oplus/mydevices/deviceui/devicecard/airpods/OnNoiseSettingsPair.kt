/*
 * Refreshes the fragment's noise settings when a left and right battery pair arrives.
 */
package com.oplus.mydevices.deviceui.devicecard.airpods

internal suspend fun onNoiseSettingsPair(fragment: AirpodsFragment, pair: Pair<Int, Int>) {
    fragment.updateNoiseSettings()
}
