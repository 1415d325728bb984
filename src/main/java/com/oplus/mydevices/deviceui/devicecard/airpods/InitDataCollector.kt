package com.oplus.mydevices.deviceui.devicecard.airpods

/**
 * The collector of the enabled state: each value goes to the fragment's settings row.
 */
internal fun initDataCollector(fragment: AirpodsFragment): suspend (Boolean) -> Unit = { onEnabledChanged(fragment, it) }
