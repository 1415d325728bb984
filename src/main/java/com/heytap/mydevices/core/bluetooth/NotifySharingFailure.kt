package com.heytap.mydevices.core.bluetooth

/**
 * Tells the sharing status listener, if one is set, that sharing failed.
 */
internal fun notifySharingFailure(manager: AirpodsBluetoothManager) {
    // Does nothing when no callback is set.
    manager.airpodsSharingStatusCallback?.onSharingFailure()
}
