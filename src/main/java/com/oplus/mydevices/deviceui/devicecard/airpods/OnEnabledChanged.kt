/*
 * Passes the enabled flag straight to the fragment's Airpods setting update.
 */
package com.oplus.mydevices.deviceui.devicecard.airpods

internal suspend fun onEnabledChanged(fragment: AirpodsFragment, enabled: Boolean) {
    fragment.updateAirpodsSettingEnabled(enabled)
}
