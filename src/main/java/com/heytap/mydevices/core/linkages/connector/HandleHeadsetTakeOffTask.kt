/*
 * Handles a headset take-off by optionally waiting for an A2DP signal, then muting music if it is
 * still playing. When isA2dpActive is true, it installs a fresh CompletableDeferred in
 * connector.audioController and awaits it; other code may complete it, and a child coroutine
 * completes it with true after 2 s. Only a false result goes on. It then mutes music under taskId,
 * rechecks with isMusicActiveAfterTakeOff, and either keeps the mute with a toast and a statistics
 * event or unmutes.
 */
package com.heytap.mydevices.core.linkages.connector

import app.core.AudioManagerWrapper
import kotlinx.coroutines.CompletableDeferred
import app.core.Logger2
import app.core.StringRes
import com.heytap.mydevices.common.BaseApplication
import com.heytap.mydevices.common.utils.ToastUtils
import com.heytap.mydevices.statistics.case_.AudioLinkageStatisticsEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private suspend fun CoroutineScope.handleHeadsetTakeOffTask(
    isA2dpActive: Boolean,
    connector: MultiLinkageConnector,
    taskId: Long,
) {
    if (isA2dpActive) {
        val isA2dpOpen = try {
            connector.audioController = CompletableDeferred()
            val signal = connector.audioController
            // Completes this call's wait with true after 2s if nothing else completes it first.
            launch {
                delay(2000)
                // The deferred is held in a local, so the timer completes this call's own wait
                // even if audioController was replaced; complete does nothing if it is already
                // done.
                signal?.complete(true)
            }
            signal?.await()
        } catch (e: Exception) {
            Logger2.errorWithTag("MultiLinkageConnector", "deferred await error:${e.message}")
            return
        } finally {
            // The field is cleared on every outcome, so later completions cannot reach a wait that
            // has finished.
            connector.audioController = null
        }

        // A null (no deferred) or true result returns here; only an explicit false goes on to the
        // mute logic.
        if (isA2dpOpen != false) {
            Logger2.debugWithTag("MultiLinkageConnector", "isActive:true, just return")
            return
        }
    }

    val isValidMusicVolume = AudioManagerWrapper.isMediaPlaybackActive()
    val isMusicMute = AudioManagerWrapper.isMusicMuted
    Logger2.logWithTag("MultiLinkageConnector", "isValidMusicVolume:$isValidMusicVolume; isMusicMute:$isMusicMute")
    // Music the user already muted is left alone, and no toast or event is sent.
    if (isMusicMute) return

    if (isValidMusicVolume) {
        AudioManagerWrapper.muteMusic(taskId)
    }

    val isValidMusicVolumeAfterDelay = connector.isMusicActiveAfterTakeOff()
    Logger2.logWithTag("MultiLinkageConnector", "isValidMusicVolume2:$isValidMusicVolumeAfterDelay")
    if (isValidMusicVolumeAfterDelay) {
        AudioManagerWrapper.muteMusic(taskId)
        ToastUtils.showShortToast(BaseApplication.getStringRes(StringRes.takeOffMuteToast))
        AudioLinkageStatisticsEvent.uploadMuteEvent("take_off_headset")
    } else if (isValidMusicVolume) {
        AudioManagerWrapper.unmuteMusic(taskId)
    }
}
