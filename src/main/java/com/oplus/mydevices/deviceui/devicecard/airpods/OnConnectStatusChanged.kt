/*
 * Responds to a connection state emission by asking the fragment to refresh its connect status.
 */
package com.oplus.mydevices.deviceui.devicecard.airpods

internal suspend fun onConnectStatusChanged(fragment: AirpodsFragment, state: Int) {
    fragment.updateConnectStatus()
}
