/*
 * Mutes music after a remote device releases audio focus, then checks 1.5 s later whether to keep
 * or undo the mute. While it runs, callShareEnabled is true and focusTaskId holds taskId, and the
 * finally block resets both, so they are set only for the length of this call.
 */
package com.heytap.mydevices.core.linkages.connector

import app.core.AudioManagerWrapper
import app.core.CallStateUtils
import app.core.Device
import app.core.Logger2
import app.core.R
import com.heytap.mydevices.common.BaseApplication
import com.heytap.mydevices.common.utils.ToastUtils
import com.heytap.mydevices.statistics.case_.AudioLinkageStatisticsEvent
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay

/**
 * mute music after remote focus release
 * @param isSetActive 生效设备的setActive标记
 * @param isPhoneCasting 手机是否正在投屏
 * @param isA2dpActive A2DP设备是否激活状态
 * @param device A2DP设备
 */
internal suspend fun MultiLinkageConnector.muteAfterRemoteRelease(
    isSetActive: Boolean,
    isPhoneCasting: Boolean,
    isA2dpActive: Boolean,
    device: Device,
    taskId: Long
) {

    // isSetActive overrides the call and casting checks: when it is true, muting goes ahead even
    // during a call or while casting; when it is false, muting needs no call in progress, no
    // casting and an active A2DP device.
    try {
        // 如果不在通话流程中或setActive，则执行静音
        if (!CallStateUtils.isInCallOrUnsupported() || isSetActive) {
            // 如果正在投屏，则不静音
            if (isPhoneCasting && !isSetActive) {
                Logger2.logger.infoWithTag(
                    tag = "MultiLinkageConnector",
                    message = "cast screen, " +
                        "don't need to mute music isPhoneCasting = $isPhoneCasting isSetActive = ${isSetActive.not()}"
                )
            } else if (isA2dpActive || isSetActive) {
                btProfileManager.updateDeviceState(device.macAddress, false)
                callShareEnabled.set(true)
                this@muteAfterRemoteRelease.focusTaskId = taskId
                AudioManagerWrapper.muteMusic(taskId)
                delay(1500)
                val isMusicActive = AudioManagerWrapper.isMediaPlaybackActive()
                val isMusicVolumeMute = AudioManagerWrapper.isMusicMuted
                Logger2.logger.debugWithTag(
                    tag = "MultiLinkageConnector",
                    message = "isValidMusicVolume:$isMusicActive, isMusicMute:$isMusicVolumeMute"
                )
                // If music is still playing, mute again only when music is not yet muted, then
                // show the toast and upload the statistic. If playback has stopped, undo the mute
                // with the same taskId.
                if (isMusicActive) {
                    // 仍未静音则再次静音
                    if (!isMusicVolumeMute) {
                        AudioManagerWrapper.muteMusic(taskId)
                    }
                    ToastUtils.showShortToast(BaseApplication.getStringRes(R.string.mute_music_playback))
                    AudioLinkageStatisticsEvent.uploadMuteEvent("switch_audio_channel")
                } else {
                    // 音量无效时取消静音
                    AudioManagerWrapper.unmuteMusic(taskId)
                }
            } else {
                Logger2.logger.infoWithTag(
                    tag = "MultiLinkageConnector",
                    message = "A2dp device is not active, " +
                        "don't need to mute music isA2dpActive= ${isA2dpActive.not()} isSetActive = ${isSetActive.not()}"
                )
            }
        } else {
            Logger2.logger.infoWithTag(
                tag = "MultiLinkageConnector",
                message = "call is active, " +
                    "don't need to mute music  isInCallOrWithoutPermission = ${CallStateUtils.isInCallOrUnsupported()} " +
                    "isSetActive = ${isSetActive.not()}"
            )
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // CancellationException thrown from delay is rethrown above, so only other errors are
        // logged here.
        Logger2.logger.errorTagged("MultiLinkageConnector", "mute after release error:" + e.message)
    } finally {
        // This runs on success, error and cancellation alike, so the flag and the task id never
        // outlive this call.
        callShareEnabled.set(false)
        focusTaskId = 0L
    }
}
