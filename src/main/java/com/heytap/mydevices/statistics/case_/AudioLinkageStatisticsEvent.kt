package com.heytap.mydevices.statistics.case_

import app.core.AddressMasker
import app.core.AudioManagerWrapper
import app.core.Logger2
import app.core.ScreenState
import com.heytap.mydevices.common.BaseApplication
import com.heytap.mydevices.statistics.Statistics
import com.heytap.mydevices.statistics.bean.AutoConnectDeviceBean
import com.oplus.mydevices.domain.entities.linkage.PeerDevice
import java.util.concurrent.ConcurrentHashMap

object AudioLinkageStatisticsEvent {
    private const val TAG = "AudioLinkageStatisticsEvent"
    // Key of audio type.
    private const val KEY_AUDIO_TYPE: String = "audio_type"
    // Key of request caller.
    private const val KEY_REQUEST_BY: String = "request_by"
    // Key of result.
    private const val KEY_RESULT: String = "result"
    // Key of request time.
    private const val KEY_TIME: String = "time"
    // Keys of device states in the auto connect event.
    private const val KEY_CURRENT_DEVICE: String = "current_device"
    private const val KEY_PEER_DEVICE: String = "peer_device"

    // Key of mute audio reason.
    private const val KEY_MUTE_REASON: String = "mute_reason"
    // Value of mute audio event while switch audio channel.
    const val MUTE_SWITCH_AUDIO_CHANNEL: String  = "switch_audio_channel"
    // Value of mute audio event while take off headset.
    const val MUTE_TAKE_OFF_HEADSET: String = "take_off_headset"

    /**
     * Statistics proxy for uploading audio linkage events.
     */
    private val linkageStatistics: AudioLinkageStatistics? by lazy {
        // create may return null; every upload below then becomes a silent no-op through the safe
        // call.
        Statistics.create(AudioLinkageStatistics::class.java)
    }

    /**
     * Pending switch records keyed by device address, one per address; written and read from any
     * thread.
     */
    private val linkageSwitchMap: ConcurrentHashMap<String, Map<String, Any>> by lazy {
        ConcurrentHashMap()
    }

    /**
     * Check the input audio type match that recorded in MAP.
     *
     * @param audioType Audio type.
     * @param map The MAP need check.
     * @return Return true while match, otherwise false.
     */
    private fun checkAudioTypeMatch(audioType: Int, map: Map<String, Any>): Boolean {
        // A recorded audio type of 0 only matches profile 1; any other or missing type only
        // matches profile 2.
        return if (map[KEY_AUDIO_TYPE] != null && map[KEY_AUDIO_TYPE] as Int == 0) {
            audioType == 1
        } else {
            audioType == 2
        }
    }

    /**
     * Overwrites any pending record for the same address, so only the latest start is timed.
     */
    fun recordLinkageSwitchStart(time: Long, audioType: Int, address: String) {
        val linkageSwitchRecord: MutableMap<String, Any> = HashMap()
        linkageSwitchRecord[KEY_TIME] = time
        linkageSwitchRecord[KEY_AUDIO_TYPE] = audioType
        linkageSwitchMap[address] = linkageSwitchRecord
        Logger2.debugWithTag(
            TAG,
            "recordLinkageSwitchStart linkageSwitchMap = $linkageSwitchMap."
        )
    }

    /**
     * Upload the audio linkage switched event.
     *
     * @param audioType Switched audio type.
     * @param requestBy Request caller.
     * @param result    Result of switching.
     */
    fun uploadAudioLinkageEvent(audioType: Int, requestBy: String, result: Int) {
        val statisticsMap: MutableMap<String, String> = HashMap()
        statisticsMap[KEY_REQUEST_BY] = requestBy
        statisticsMap[KEY_AUDIO_TYPE] = audioType.toString()
        statisticsMap[KEY_RESULT] = result.toString()
        // Upload wall-clock time in milliseconds, not a duration.
        statisticsMap[KEY_TIME] = System.currentTimeMillis().toString()
        linkageStatistics?.uploadAudioLinkageSwitched(statisticsMap)
    }

    /**
     * Upload the connection events due to audio linkage actions.
     */
    fun uploadAutoConnectEvent(peerDevice: PeerDevice, success: Boolean) {
        val statisticsMap: MutableMap<String, String> = HashMap()
        val peerDeviceBean = AutoConnectDeviceBean(
            peerDevice.isScreenOn,
            peerDevice.isCallActive,
            peerDevice.isMusicActive
        )
        val currentDeviceBean = AutoConnectDeviceBean(
            ScreenState.isScreenOn(),
            AudioManagerWrapper.isCallMode(AudioManagerWrapper.audioMode),
            AudioManagerWrapper.isMusicActive
        )
        // Values are the beans' toString() output, current device first, peer second.
        statisticsMap[KEY_CURRENT_DEVICE] = currentDeviceBean.toString()
        statisticsMap[KEY_PEER_DEVICE] = peerDeviceBean.toString()
        statisticsMap[KEY_RESULT] = success.toString()
        linkageStatistics?.uploadAutoConnectEvent(statisticsMap)
    }

    /**
     * Upload the time consumed of an audio linkage switched action.
     */
    fun uploadDeviceConnectedEvent(address: String, profile: Int) {
        linkageSwitchMap[address]?.let { map ->
            if (!checkAudioTypeMatch(profile, map)) {
                Logger2.debugWithTag(TAG, "Profile $profile not match.")
                // The record is kept, so a later connect with the matching profile can still
                // report it.
                return
            }

            val now = System.currentTimeMillis()
            // Elapsed milliseconds since the start: start 1000, now 1800 gives "800". A missing
            // start time gives 0.
            val time: Long = map[KEY_TIME]?.let {
                now - (it as Long)
            } ?: 0

            val statisticsMap: MutableMap<String, String> = HashMap()
            statisticsMap[KEY_TIME] = time.toString()
            map[KEY_AUDIO_TYPE]?.let {
                statisticsMap[KEY_AUDIO_TYPE] = it.toString()
            }
            // Here request_by is this app's package name, not the caller passed to other events.
            statisticsMap[KEY_REQUEST_BY] =
                BaseApplication.context.packageName ?: ""
            // Removed before upload, so a repeated connect for the same address finds no record
            // and only logs a warning.
            linkageSwitchMap.remove(address)
            linkageStatistics?.linkageTimeConsumed(statisticsMap)
        } ?: run {
            Logger2.warnTagged(
                TAG,
                "Can't find map for ${AddressMasker.mask(address)}, profile $profile"
            )
        }

        Logger2.debugWithTag(
            TAG,
            "uploadDeviceConnectedEvent linkageSwitchMap = $linkageSwitchMap."
        )
    }

    /**
     * Upload the audio linkage mute audio events.
     */
    fun uploadMuteEvent(reason: String) {
        val statisticsMap: MutableMap<String, String> = HashMap()
        statisticsMap[KEY_MUTE_REASON] = reason
        linkageStatistics?.uploadMuteEvent(statisticsMap)
    }
}
