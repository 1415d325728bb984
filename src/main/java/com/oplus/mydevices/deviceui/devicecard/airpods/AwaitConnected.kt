package com.oplus.mydevices.deviceui.devicecard.airpods

import kotlinx.coroutines.flow.first

// Suspends until the connection state flow reports a connected device.
internal suspend fun awaitConnected(fragment: AirpodsFragment): Boolean {
    // Suspends until a match; throws NoSuchElementException if the flow ends first.
    fragment.mBtViewModel.airpodsConnectFlow.first { isConnectedState(it) }
    return true
}
