/*
 * Handles a phone audio focus request for the best device, first muting music when the stream is
 * STREAM_MUSIC. It then checks whether both the HEADSET and A2DP profiles are active for the
 * device's MAC; in communication mode A2DP is checked first and music is unmuted between the
 * checks. Only success in communication mode triggers capsuleAction.performAction. Any Throwable
 * is logged and not rethrown.
 */
package com.heytap.mydevices.core.linkages.connector

import android.bluetooth.BluetoothProfile
import android.media.AudioManager
import app.core.AudioManagerWrapper
import app.core.Device
import app.core.Logger2
import kotlinx.coroutines.CoroutineScope

private suspend fun CoroutineScope.handlePhoneRequestFocusTask(
    streamType: Int,
    connector: MultiLinkageConnector,
    bestDevice: Device?,
) {
    try {
        if (streamType == AudioManager.STREAM_MUSIC) {
            AudioManagerWrapper.muteMusic(connector.phoneRequestTaskId)
        }

        // A null bestDevice returns after the mute, leaving music muted under phoneRequestTaskId.
        val device = bestDevice ?: return

        val deviceMac = device.macAddress

        val isCommunicationMode = AudioManagerWrapper.isCommunicationMode(streamType)
        val success = if (isCommunicationMode) {
            val isA2dpOpen = connector.btProfileManager.isProfileActive(BluetoothProfile.A2DP, deviceMac, true)
            AudioManagerWrapper.unmuteMusic(connector.phoneRequestTaskId)
            isA2dpOpen && connector.btProfileManager.isProfileActive(BluetoothProfile.HEADSET, deviceMac, true)
        } else {
            // The && short-circuits, so A2DP is queried only when HEADSET is active.
            connector.btProfileManager.isProfileActive(BluetoothProfile.HEADSET, deviceMac, true) &&
                connector.btProfileManager.isProfileActive(BluetoothProfile.A2DP, deviceMac, true)
        }

        Logger2.infoWithTag("MultiLinkageConnector", "phone request focus result:$success")

        if (success && isCommunicationMode) {
            connector.capsuleAction.performAction(device)
        }
    } catch (e: Throwable) {
        Logger2.errorWithTraceId("MultiLinkageConnector", "handlePhoneRequestFocus error", e.message)
    }
}
