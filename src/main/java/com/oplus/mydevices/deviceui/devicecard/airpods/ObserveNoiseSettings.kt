/*
 * Refreshes the fragment's noise settings whenever the left or right battery level changes.
 */
package com.oplus.mydevices.deviceui.devicecard.airpods

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine

internal suspend fun observeNoiseSettings(fragment: AirpodsFragment) {
    // Emits nothing until both battery flows have a value, and collectLatest cancels an unfinished
    // refresh when a newer pair arrives.
    combine(
        fragment.mBtViewModel.leftBatteryFlow,
        fragment.mBtViewModel.rightBatteryFlow,
        ::toIntPair
    ).collectLatest { onNoiseSettingsPair(fragment, it) }
}
