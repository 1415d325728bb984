/*
 * Follows audio playback and audio mode and reports changes to a StateController. It keeps two
 * process-wide AtomicBoolean caches in the companion object, one for valid music volume and one
 * for virtual call active. start() registers a playback listener and seeds the caches, and stop()
 * removes the listener. Each playback config change launches a coroutine on ioDispatcher that,
 * after an optional delay, runs syncPlaybackState(). That method compares fresh
 * AudioManagerWrapper readings with the caches and calls applyMode, updateLevel or reset on the
 * controller.
 */
package com.heytap.mydevices.core.linkages.tracker

import app.core.AudioManagerWrapper
import app.core.AudioMonitor
import app.core.BaseTracker
import app.core.hasBit
import app.core.Logger2
import app.core.PlaybackListener
import app.core.StateController
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class AudioTracker(
    private val trackCallback: StateController,
    private val audioPlaybackMonitor: AudioMonitor,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : BaseTracker() {
    @Volatile
    private var playbackConfigJob: Job? = null

    /**
     * isVolumeCheckPending chooses the delay used in handlePlaybackConfigChanged.
     * isVolumeCheckDone makes syncPlaybackState keep re-entering the volume branch until the
     * controller's level reads 0.
     */
    private var isVolumeCheckPending = false
    private var isVolumeCheckDone = false

    @Volatile
    private var isMusicActive = AtomicBoolean(false)

    override fun onStateChanged(newState: Int) {
        if (newState.hasBit(2)) {
            onActivated()
        } else {
            onDeactivated()
        }
    }

    private val playbackListener = object : PlaybackListener {
        override fun onPlaybackConfigChanged() {
            handlePlaybackConfigChanged()
        }
    }

    override fun start() {
        Logger2.logger.infoWithTag("AudioTracker", "Audio tracker started.")
        audioPlaybackMonitor.addListener(playbackListener)

        // The caches are seeded without calling the controller, so later syncs report only changes
        // from this starting state. The volume cache takes isMediaPlaybackActive only when music
        // is active and is forced false otherwise.
        val audioMode = AudioManagerWrapper.audioMode
        val isVirtualCallActive = AudioManagerWrapper.isPlaybackOrCommunicating(audioMode)
        setVirtualCallActiveInvalid(isVirtualCallActive)
        if (AudioManagerWrapper.isMusicActive) {
            isMusicActive.set(true)
            setMusicVolumeInvalid(AudioManagerWrapper.isMediaPlaybackActive())
        } else {
            isMusicActive.set(false)
            setMusicVolumeInvalid(false)
        }
        Logger2.logger.infoWithTag(
            tag = "AudioTracker",
            message = "isMusicActive:$isMusicActive; isValidMusicVolumeCache:$isValidMusicVolumeCache; " +
                "isVirtualCallActive:$isVirtualCallActiveCache"
        )
    }

    override fun stop() {
        Logger2.logger.infoWithTag("AudioTracker", "Audio tracker stopped.")
        audioPlaybackMonitor.removeListener(playbackListener)
    }

    //查询并同步当前播放状态到联动系统
    private fun syncPlaybackState() {
        val audioMode = AudioManagerWrapper.audioMode
        val isVirtualCallActive = AudioManagerWrapper.isPlaybackOrCommunicating(audioMode)
        val isMusicActive = AudioManagerWrapper.isMusicActive
        val isValidMusicVolume = AudioManagerWrapper.isMediaPlaybackActive()

        Logger2.logger.infoWithTag(
            tag = "AudioTracker",
            message = "isMusicActive:$isMusicActive, isValidMusicVolume:$isValidMusicVolume, " +
                "isVirtualCallActive:$isVirtualCallActive"
        )

        // A change into the virtual-call state calls applyMode(false, -1, -1), and a change out of
        // it calls updateLevel(false, -1, -1). An unchanged value calls neither.
        if (isVirtualCallActive != isVirtualCallActiveCache.get()) {
            setVirtualCallActiveInvalid(isVirtualCallActive)
            if (isVirtualCallActive) {
                trackCallback.applyMode(false, -1, -1)
            } else {
                trackCallback.updateLevel(false, -1, -1)
            }
        }

        // The block is also entered while volume stays valid and isVolumeCheckDone is false, so
        // each sync rechecks the level until getLevel() returns 0. For example, level 2 leaves
        // done false; a later sync at level 0 sets it, and unchanged syncs then skip the block.
        // Volume turning invalid clears done and calls reset().
        if (isValidMusicVolume != isValidMusicVolumeCache.get() || (isValidMusicVolume && !isVolumeCheckDone)) {
            setMusicVolumeInvalid(isValidMusicVolume)
            if (isValidMusicVolume) {
                if (trackCallback.getLevel() == 0) {
                    isVolumeCheckDone = true
                }
            } else {
                isVolumeCheckDone = false
                trackCallback.reset()
            }
        }

        this@AudioTracker.isMusicActive.set(isMusicActive)
    }

    /**
     * Cancelling the previous job keeps only the latest change within a delay window. With the
     * volume cache false, the first event syncs at once and sets isVolumeCheckPending, and later
     * events wait 60 ms. With the cache true, each event waits 1300 ms, syncs and then clears the
     * flag.
     */
    private fun handlePlaybackConfigChanged() {
        playbackConfigJob?.cancel()
        playbackConfigJob = CoroutineScope(ioDispatcher).launch {
            if (!isValidMusicVolumeCache.get()) {
                if (isVolumeCheckPending.not()) {
                    syncPlaybackState()
                    isVolumeCheckPending = true
                } else {
                    delay(60)
                    if (isActive) {
                        syncPlaybackState()
                    }
                }
            } else {
                delay(1300)
                if (isActive.not()) {
                    return@launch
                }
                syncPlaybackState()
                isVolumeCheckPending = false
            }
        }
    }

    companion object {
        val isValidMusicVolumeCache = AtomicBoolean(false)
        val isVirtualCallActiveCache = AtomicBoolean(false)


        @Synchronized
        fun checkIsValidMusicVolumeCache() {
            val isVolumeValid = isValidMusicVolumeCache.get()
            Logger2.logger.infoWithTag(
                tag = "AudioTracker",
                message = "checkIsValidMusicVolumeCache  isValidMusicVolume:$isVolumeValid"
            )
        }

        @Synchronized
        fun checkIsVirtualCallActiveCache() {
            val isVirtualCall = isVirtualCallActiveCache.get()
            Logger2.logger.infoWithTag(
                tag = "AudioTracker",
                message = "checkIsVirtualCallActiveCache isVirtualCallActive:$isVirtualCall"
            )
        }

        @Synchronized
        fun setMusicVolumeInvalid(value: Boolean) {
            Logger2.logger.infoWithTag("AudioTracker", "setMusicVolumeInvalid value:$value")
            isValidMusicVolumeCache.set(value)
            checkIsValidMusicVolumeCache()
        }

        @Synchronized
        fun setVirtualCallActiveInvalid(value: Boolean) {
            Logger2.logger.infoWithTag("AudioTracker", "setVirtualCallActiveInvalid value:$value")
            isVirtualCallActiveCache.set(value)
            checkIsVirtualCallActiveCache()
        }
    }
}
