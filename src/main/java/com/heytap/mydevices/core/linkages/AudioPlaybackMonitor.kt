/*
 * Tracks audio playback and audio mode through AudioManagerWrapper and tells registered
 * PlaybackListeners when music or a virtual call starts or stops. The first addListener registers
 * a playback callback on the main looper and a mode listener, and seeds the cached state. Removing
 * the last listener unregisters both. Each playback config change notifies listeners at once, then
 * restarts a debounced coroutine that compares fresh readings with musicActive and AudioTracker's
 * cache and fires start or stop only on a difference.
 */
package com.heytap.mydevices.core.linkages

import android.content.Context
import android.media.AudioManager
import android.media.AudioPlaybackConfiguration
import android.os.Handler
import android.os.Looper
import app.core.AudioManagerWrapper
import app.core.AudioMonitor
import app.core.Logger2
import app.core.PlaybackListener
import com.heytap.mydevices.core.linkages.tracker.AudioTracker
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AudioPlaybackMonitor(
    private val context: Context,
    private val ioDispatcher: CoroutineDispatcher
) : AudioMonitor {

    companion object {
        private const val TAG = "AudioPlaybackMonitor"

        /**
         * Debounce delay in milliseconds; for example, config changes at 0, 300 and 600 ms produce
         * a single check at 1400 ms.
         */
        private const val CHECK_PLAYBACK_DEBOUNCE = 800L
    }

    private val listeners = CopyOnWriteArrayList<PlaybackListener>()
    private val isMonitoring = AtomicBoolean(false)
    @Volatile
    private var musicActive = AtomicBoolean(false)

    override fun getMusicCacheStatus(): Boolean {
        Logger2.i(TAG, "getMusicCacheStatus")
        return musicActive.get()
    }

    @Volatile
    private var playbackCheckJob: Job? = null

    private val playbackCallback = object : AudioManager.AudioPlaybackCallback() {
        override fun onPlaybackConfigChanged(configs: MutableList<AudioPlaybackConfiguration>?) {
            super.onPlaybackConfigChanged(configs)
            notifyPlaybackConfigChanged()
            // Listeners hear the raw config change first; the start/stop evaluation follows after
            // the debounce.
            checkPlaybackChanged()
        }
    }
    private val modeChangedListener = AudioManager.OnModeChangedListener { mode ->
        onPlaybackModeChanged(mode)
    }

    @Synchronized
    override fun addListener(listener: PlaybackListener) {
        Logger2.i(TAG, "add listener")
        listeners.addIfAbsent(listener)
        // Only a call that finds monitoring off registers the callbacks, so repeated adds never
        // register them twice; @Synchronized keeps this check and the set together.
        if (!isMonitoring.get()) {
            isMonitoring.set(true)
            AudioManagerWrapper.apply {
                registerPlaybackCallback(playbackCallback, Handler(Looper.getMainLooper()))
                addModeChangedListener(modeChangedListener)
                // Seeding both caches with the current state means the first debounced check
                // reports only real changes, not the state at registration.
                musicActive.set(AudioManagerWrapper.isMusicActive)
                AudioTracker.setVirtualCallActiveInvalid(isPlaybackOrCommunicating(audioMode))
            }
        }
    }

    @Synchronized
    override fun removeListener(listener: PlaybackListener) {
        Logger2.i(TAG, "remove listener")
        listeners.remove(listener)
        // Callbacks stay registered until the last listener is removed.
        if (listeners.isEmpty() && isMonitoring.get()) {
            isMonitoring.set(false)
            AudioManagerWrapper.apply {
                unRegisterPlaybackCallback(playbackCallback)
                removeModeChangedListener(modeChangedListener)
            }
        }
    }

    private fun checkPlaybackChanged() {
        Logger2.i(TAG, "checkPlaybackChanged")
        // Restart the pending check so bursts of config changes are evaluated once
        playbackCheckJob?.cancel()
        // Each check launches in a new scope, so playbackCheckJob is the only handle that can
        // cancel it.
        playbackCheckJob = CoroutineScope(ioDispatcher).launch {
            delay(CHECK_PLAYBACK_DEBOUNCE)
            val checkIsPlaybackOrCommunicating =
                AudioManagerWrapper.isPlaybackOrCommunicating(AudioManagerWrapper.audioMode)
            val isPlaybackActive = AudioManagerWrapper.isMusicActive
            // A fresh true against a cached false updates AudioTracker and fires
            // notifyVirtualCallStart once; equal values notify nothing.
            if (checkIsPlaybackOrCommunicating != AudioTracker.isVirtualCallActiveCache.get()) {
                AudioTracker.setVirtualCallActiveInvalid(checkIsPlaybackOrCommunicating)
                if (checkIsPlaybackOrCommunicating) {
                    notifyVirtualCallStart()
                } else {
                    notifyVirtualCallStop()
                }
            }
            if(isPlaybackActive != musicActive.get()) {
                musicActive.set(isPlaybackActive)
                if(isPlaybackActive)
                    notifyMusicStart()
                else
                    notifyMusicStop()
            }
        }
    }

    private fun notifyMusicStart() {
        Logger2.d(TAG, "notifyMusicStart")
        // forEach walks a snapshot of the copy-on-write list, and the lock keeps notify calls from
        // different threads from interleaving.
        synchronized(listeners) {
            listeners.forEach { listener ->
                listener.onMusicStart()
            }
        }
    }

    private fun notifyMusicStop() {
        Logger2.d(TAG, "notifyMusicStop")
        synchronized(listeners) {
            listeners.forEach { listener ->
                listener.onMusicStop()
            }
        }
    }

    private fun notifyPlaybackConfigChanged() {
        Logger2.i(TAG, "notifyPlaybackConfigChanged")
        synchronized(listeners) {
            listeners.forEach { listener ->
                listener.onPlaybackConfigChanged()
            }
        }
    }

    private fun notifyVirtualCallStart() {
        Logger2.d(TAG, "notifyVirtualCallStart")
        synchronized(listeners) {
            listeners.forEach { listener ->
                listener.onVirtualCallStart()
            }
        }
    }

    private fun notifyVirtualCallStop() {
        Logger2.d(TAG, "notifyVirtualCallStop")
        synchronized(listeners) {
            listeners.forEach { listener ->
                listener.onVirtualCallStop()
            }
        }
    }

    private fun onPlaybackModeChanged(mode: Int) {
        Logger2.i(TAG, "playbackModeListener onModeChanged: ${AudioManagerWrapper.cachedMode} -> $mode")
        // Records the new mode in cachedMode, which the log line above reads as the previous mode
        // on the next change.
        AudioManagerWrapper.cachedMode = mode

        // Other modes only update the cached mode here, and this path notifies no listener.
        if (mode == AudioManager.MODE_NORMAL) {
            AudioTracker.setVirtualCallActiveInvalid(false)
        }
    }
}
