package app.core

import android.content.Context
import android.media.AudioManager
import com.oplus.mydevices.domain.entities.linkage.BtActiveDeviceInfo
import com.oplus.mydevices.domain.entities.linkage.PeerDevice

/**
 * 自动占有策略管理器
 *
 * 负责音频占有的限制策略，包括:
 * 1. 根据已激活的蓝牙 Profile 限制特定音频流的自动占有
 * 2. 根据新音频 Peer 设备的状态，限制音频 Peer 的切换
 *
 * @property context 应用上下文
 * @property btProfileManager 蓝牙 Profile 管理器，提供 profile 激活状态
 */
class AutoActiveLimiter(
    private val context: Context,
    private val btProfileManager: BtProfileManager,
) : ActiveSwitchPolicy {

    companion object {
        private const val TAG = "AutoActiveLimiter"
    }

    /**
     * 检查当前配置是否限制了特定音频流的自动占有
     *
     * 判断逻辑:
     * 1. 媒体音: 当 A2DP profile 激活时，限制媒体音的自动占有
     * 2. 通话音: 当 HFP profile 激活时，限制通话音的自动占有
     * 3. 其他音频流类型一律限制
     * 4. 媒体音: 当 A2DP 设备刚变为非激活、且用户最近未手动切换时，限制自动占有
     *
     * @param streamType 音频流类型 (AudioManager.STREAM_MUSIC 或 AudioManager.STREAM_VOICE_CALL)
     * @param lastManualTimeMs 用户最后手动切换音频渠道的时间
     * @return true 表示限制自动占有，false 表示允许自动占有
     */
    override fun shouldBlockAutoActive(streamType: Int, lastManualTimeMs: Long): Boolean {
        // 当对应 profile 已有激活设备时，限制该音频流的自动占有
        if (isStreamLimitedByProfile(streamType)) {
            // The profile check runs first, so an active profile blocks the stream whatever the
            // manual-switch timing.
            Logger2.info(
                TAG,
                "limited for streamType:$streamType when profile has active device",
            )
            return true
        }
        if (AudioManager.STREAM_MUSIC == streamType) {
            // This uses the same id 2 that isStreamLimitedByProfile checks for music. A null
            // result skips this check and allows auto-active.
            val btMusicPlayInfo: BtActiveDeviceInfo? =
                btProfileManager.getActiveDeviceInfo(2)
            // Both windows are 1000 ms. Example: the info goes inactive 300 ms ago and the last
            // manual switch was 5000 ms ago, so the request is blocked. A manual switch 300 ms ago
            // lets it through.
            if (
                btMusicPlayInfo != null &&
                !btMusicPlayInfo.isActive &&
                TimeUtils.isWithin(btMusicPlayInfo.timestamp, 1000) &&
                !TimeUtils.isWithin(lastManualTimeMs, 1000)
            ) {
                Logger2.info(TAG, "Maybe user user manual switch media channel")
                return true
            }
        }
        return false
    }

    /**
     * 检查给定的音频 Peer 设备是否允许切换到新的音频 Peer 设备
     *
     * 判断逻辑: 当 [newPeerDevice] 是空闲状态、当前设备处于音频占用状态且无连接的 Peer 设备时，
     * 限制切换到新设备，避免无意义的状态变化
     *
     * @param device 当前音频 Peer 设备
     * @param newPeerDevice 需要切换到的新音频 Peer 设备
     * @return true 表示允许切换到新设备，false 表示限制切换
     */
    override fun canSwitchPeer(
        device: PeerDevice?,
        newPeerDevice: PeerDevice,
    ): Boolean {
        // All three conditions must hold to refuse. An idle new peer is still accepted when audio
        // is not busy or a peer is connected.
        if (
            newPeerDevice.isIdle() &&
            AudioManagerWrapper.isAudioBusy() &&
            !btProfileManager.hasConnectedPeer()
        ) {
            return false
        }
        return true
    }

    /**
     * 检查给定的音频流类型是否被当前 Profile 限制自动占有
     *
     * @param streamType 音频流类型 (AudioManager.STREAM_MUSIC 或 AudioManager.STREAM_VOICE_CALL)
     * @return true 表示被限制，false 表示未被限制
     */
    fun isStreamLimitedByProfile(streamType: Int): Boolean {
        if (AudioManager.STREAM_MUSIC == streamType) {
            return btProfileManager.isProfileActive(2)
        } else if (AudioManager.STREAM_VOICE_CALL == streamType) {
            return btProfileManager.isProfileActive(1)
        }
        // Every stream other than music and voice call is limited, so shouldBlockAutoActive
        // returns true for it without the timing check.
        return true
    }
}
