/*
 * Feeds each enabledFlow value to the collector from initDataCollector; collectLatest cancels
 * unfinished handling when a newer value arrives.
 */
package com.oplus.mydevices.deviceui.devicecard.airpods

import kotlinx.coroutines.flow.collectLatest

internal suspend fun AirpodsFragment.collectEnabledState() {
    mBtViewModel.enabledFlow.collectLatest(initDataCollector(this))
}
