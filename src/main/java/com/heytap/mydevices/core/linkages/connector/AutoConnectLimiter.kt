/*
 * Decides whether an automatic Bluetooth connection to a device should be held back. It combines a
 * persisted per-device block list with recent profile disconnect times and the current music and
 * call state. init must run first: it reloads unexpired block-list entries into memory and
 * subscribes to paired-device events. Each such event, and init itself, attaches the playback
 * listener while any paired device exists and detaches it when none remain. isConnectionLimited
 * then runs the block-list, shake and reconnect checks in that order and stops at the first hit.
 */
package com.heytap.mydevices.core.linkages.connector

import android.bluetooth.BluetoothProfile
import android.content.Context
import app.core.AudioManagerWrapper
import app.core.AudioMonitor
import app.core.AutoConnectLimit
import app.core.BtProfileManager
import app.core.Device
import app.core.Logger2
import app.core.PairedDeviceStore
import app.core.PlaybackListener
import app.core.PairedDeviceUsecase
import app.core.SharedPreferenceManager
import app.core.TimeUtils
import com.heytap.mydevices.core.linkages.tracker.AudioTracker
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class AutoConnectLimiter(
    private val context: Context,
    private val pairedDeviceUsecase: PairedDeviceUsecase,
    private val btProfileManager: BtProfileManager,
    private val audioPlaybackMonitor: AudioMonitor,
    private val ioDispatcher: CoroutineDispatcher
) : AutoConnectLimit {

    companion object {
        private const val TAG = "AutoConnectLimiter"
        private const val AUTO_CONNECT_BLACK_LIST_SP = "auto_connect_black_list"
        // 24 hours
        private const val BLACK_LIST_EXPIRATION_TIME = 86400000L
        /**
         * A 10-second window after a profile disconnect during which auto-connect is refused.
         */
        private const val SHAKE_LIMITED_TIME = 10000L
    }

    /**
     * Device id mapped to the time in milliseconds it was blocked. It is filled by init and
     * addToBlackList and read by isBlackListLimited, so checks avoid reading preferences.
     */
    private val blackListTimes = ConcurrentHashMap<String, Long>()

    /**
     * The flag says whether music is playing and the time says when that flag was last set. The
     * pair is replaced whole, so flag and time always change together.
     */
    @Volatile
    private var musicStatus = Pair(false, System.currentTimeMillis())

    @Volatile
    private var virtualCallStatus = Pair(false, System.currentTimeMillis())

    /**
     * Lets only one coroutine add or remove the playback listener when several checks overlap.
     */
    private val audioListenerRegistered = AtomicBoolean(false)

    private val playbackListener = object : PlaybackListener {
        override fun onMusicStart() {
            musicStatus = Pair(true, System.currentTimeMillis())
            // Music volume is marked invalid only if the audio manager also reports active media
            // playback.
            AudioTracker.setMusicVolumeInvalid(AudioManagerWrapper.isMediaPlaybackActive())
        }

        override fun onMusicStop() {
            musicStatus = Pair(false, System.currentTimeMillis())
            AudioTracker.setMusicVolumeInvalid(false)
        }

        override fun onVirtualCallStart() {
            virtualCallStatus = Pair(true, System.currentTimeMillis())
        }

        override fun onVirtualCallStop() {
            virtualCallStatus = Pair(false, System.currentTimeMillis())
        }
    }
    private val pairedDeviceListener = object : PairedDeviceStore.Listener {
        // Every event triggers a recheck; the event type, ids and origin are ignored.
        override fun onDeviceEvent(eventTypeKey: String, deviceIds: List<String>, fromRemote: Boolean) {
            checkAudioPlaybackListener()
        }
    }

    override fun init() {
        Logger2.logger.infoWithTag(TAG,"init")
        //清除本地黑名单超时
        blackListTimes.clear()
        val blacklist = SharedPreferenceManager.getAll<Any>(context, AUTO_CONNECT_BLACK_LIST_SP)
        for (e in blacklist.entries) {
            val deviceId = e.key
            val addTime = (e.value as Number).toLong()
            // An entry is kept only if added within the last 24 hours. One added 25 hours ago is
            // deleted from preferences instead.
            if (TimeUtils.isWithin(addTime, BLACK_LIST_EXPIRATION_TIME)) {
                blackListTimes[deviceId] = addTime
            } else {
                SharedPreferenceManager.remove(context, AUTO_CONNECT_BLACK_LIST_SP, deviceId)
            }
        }
        //添加持久化设备监听
        pairedDeviceUsecase.addListener(pairedDeviceListener)
        Logger2.logger.infoWithTag(TAG,"musicStatus$musicStatus; virtualCallStatus$virtualCallStatus")
        // Aligns listener registration with the current paired list even before any device event
        // arrives.
        checkAudioPlaybackListener()
    }

    override fun isConnectionLimited(device: Device): Boolean {
        if (isBlackListLimited(device)) {
            Logger2.logger.infoWithTag(TAG,"black list limited")
            return true
        }

        if (isShakeLimited(device)) {
            Logger2.logger.infoWithTag(TAG,"shake limited")
            return true
        }

        if (isReConnectLimited(device)) {
            Logger2.logger.infoWithTag(TAG,"reconnect limited")
            return true
        }

        return false
    }

    override fun addToBlackList(deviceId: String) {
        Logger2.logger.infoWithTag(TAG,"add")
        val currentTime = System.currentTimeMillis()
        // Re-adding an id overwrites its time, which restarts the 24-hour block.
        SharedPreferenceManager.putLong(
            context,
            AUTO_CONNECT_BLACK_LIST_SP,
            deviceId,
            currentTime
        )
        blackListTimes[deviceId] = currentTime
    }

    /**
     * 注册或解除解除播放状态监听
     */
    private fun checkAudioPlaybackListener() {
        // The work runs on ioDispatcher, so registration can finish after init has already
        // returned.
        CoroutineScope(ioDispatcher).launch {
            val pairedDeviceList = pairedDeviceUsecase.getPairedDevices()
            if (pairedDeviceList.isEmpty()) {
                if (audioListenerRegistered.compareAndSet(true, false)) {
                    audioPlaybackMonitor.removeListener(playbackListener)
                    audioListenerRegistered.set(false)
                }
            } else {
                if (audioListenerRegistered.compareAndSet(false, true)) {
                    audioPlaybackMonitor.addListener(playbackListener)
                    audioListenerRegistered.set(true)
                    // Seeds both flags from the current audio state, so later checks don't use the
                    // values set when the object was built.
                    initPlaybackStatus()
                }
            }
        }
    }

    /**
     * 初始化播放状态
     */
    private fun initPlaybackStatus() {
        Logger2.logger.infoWithTag(TAG,"initPlaybackStatus")
        musicStatus = Pair(
            AudioManagerWrapper.isMusicActive,
            System.currentTimeMillis()
        )
        val audioMode = AudioManagerWrapper.audioMode
        virtualCallStatus = Pair(
            AudioManagerWrapper.isPlaybackOrCommunicating(audioMode),
            System.currentTimeMillis()
        )
    }

    /**
     * 判断是否在本地黑名单里面
     *
     */
    private fun isBlackListLimited(device: Device): Boolean {
        Logger2.logger.infoWithTag(TAG,"isBlackListLimited")
        // Unknown ids are never limited. Expired entries stay in the map until the next init but
        // test as not limited.
        val addTime = blackListTimes[device.myDeviceId] ?: return false
        return TimeUtils.isWithin(addTime, BLACK_LIST_EXPIRATION_TIME)
    }

    /**
     * 判断是否重连频繁
     */
    private fun isReConnectLimited(device: Device): Boolean {
        Logger2.logger.infoWithTag(TAG,"isReConnectLimited")
        val info = btProfileManager.getConnectInfo(device.macAddress) ?: return false
        // Holds back A2DP when music was already playing before the disconnect. For example, music
        // started at t=100 and A2DP dropped at t=200, so 100 < 200 and the reconnect is refused.
        if (info.a2dpState == BluetoothProfile.STATE_DISCONNECTED &&
            musicStatus.first &&
            musicStatus.second < info.a2dpTimestamp
        ) {
            Logger2.logger.debugWithTag(TAG,"a2dp reconnect limited")
            return true
        }

        // The same rule applied to the headset profile, using the virtual call state.
        if (info.headsetState == BluetoothProfile.STATE_DISCONNECTED &&
            virtualCallStatus.first &&
            virtualCallStatus.second < info.headsetTimestamp
        ) {
            Logger2.logger.debugWithTag(TAG,"headset reconnect limited")
            return true
        }

        return false
    }


    /**
     * 判断是否抖动限制
     */
    private fun isShakeLimited(device: Device): Boolean {
        Logger2.logger.infoWithTag(TAG,"isShakeLimited")
        val info = btProfileManager.getConnectInfo(device.macAddress) ?: return false
        // Either profile disconnecting within the last 10 seconds blocks the connection. An A2DP
        // drop 4 s ago returns true; a drop 12 s ago falls through to the headset test. Missing
        // connect info means not limited.
        return if (info.a2dpState == BluetoothProfile.STATE_DISCONNECTED &&
            TimeUtils.isWithin(info.a2dpTimestamp, SHAKE_LIMITED_TIME)
        ) {
            true
        } else if (
            info.headsetState == BluetoothProfile.STATE_DISCONNECTED &&
            TimeUtils.isWithin(info.headsetTimestamp, SHAKE_LIMITED_TIME)
        ) {
            true
        } else {
            false
        }
    }

}
