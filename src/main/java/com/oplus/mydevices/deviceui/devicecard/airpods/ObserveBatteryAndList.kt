/*
 * Redraws the fragment's battery view whenever the left battery level or the device list changes.
 */
package com.oplus.mydevices.deviceui.devicecard.airpods

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine

internal suspend fun observeBatteryAndList(fragment: AirpodsFragment) {
    // Emits nothing until both flows have a value, and collectLatest cancels an unfinished redraw
    // when newer data arrives.
    combine(
        fragment.mBtViewModel.leftBatteryFlow,
        fragment.mBtViewModel.airpodsListFlow,
        ::toBatteryPair
    ).collectLatest { showBatteryOnPair(fragment, it) }
}
