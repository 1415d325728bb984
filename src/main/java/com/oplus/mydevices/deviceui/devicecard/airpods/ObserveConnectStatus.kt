/*
 * Refreshes the fragment's connect status on each connection state emission, and a newer state
 * cancels an unfinished refresh.
 */
package com.oplus.mydevices.deviceui.devicecard.airpods

import kotlinx.coroutines.flow.collectLatest

internal suspend fun observeConnectStatus(fragment: AirpodsFragment) {
    fragment.mBtViewModel.airpodsConnectFlow.collectLatest { onConnectStatusChanged(fragment, it) }
}
