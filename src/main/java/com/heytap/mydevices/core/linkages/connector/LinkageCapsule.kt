package com.heytap.mydevices.core.linkages.connector

import android.os.Bundle
import app.core.AppDispatchers
import app.core.CapsuleAction
import app.core.Device
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/*
 * The capsules of the multi-connection audio linkage, shown through the core's CapsuleAction. The
 * connector calls them from plain and suspending code alike, so each one launches its own work.
 */

/** A headset became the active audio device of this phone: its connected capsule shows. */
internal fun CapsuleAction.onDeviceActive(device: Device) {
    CoroutineScope(AppDispatchers.background()).launch { showConnectedCapsule(device) }
}

/** The headset is no longer this phone's active audio device: its capsule goes. */
internal fun CapsuleAction.onDeviceInactive(device: Device) {
    CoroutineScope(AppDispatchers.background()).launch { hideCapsule() }
}

/** The phone took the call audio to the headset: the same capsule as for an active device. */
internal fun CapsuleAction.performAction(device: Device) = onDeviceActive(device)

/** Shows the capsule that the peer sent with its release, under "capsule". */
internal fun CapsuleAction.showReleaseCapsule(params: Bundle) = dispatch(params.getString("capsule", null))

/** Shows a capsule given as JSON; none is shown for a missing one. */
internal fun CapsuleAction.dispatch(capsuleJson: String?) {
    if (capsuleJson.isNullOrBlank()) return
    CoroutineScope(AppDispatchers.background()).launch { showCapsule(capsuleJson) }
}
