/*
 * Wraps the system AudioManager, fetched once from the application context, as a singleton that
 * reports whether audio is busy and mutes or unmutes the music and voice-call streams. The mode
 * comes from the system on each read, or from cachedMode once a mode-change listener has been
 * registered through this object. Media activity is checked in two steps: first whether
 * AudioManager reports music as active, then, given the routing permission, each active playback
 * configuration as read through AudioPlaybackInfo. A single flag tracks registration, so add and
 * remove calls are expected to come in pairs.
 */
package app.core

import android.content.Context
import android.media.AudioManager
import android.media.AudioPlaybackConfiguration
import android.os.Handler
import com.heytap.mydevices.common.BaseApplication
import org.koin.core.component.KoinComponent

object AudioManagerWrapper : KoinComponent {

    /**
     * This object writes it only in init and at registration, and audioMode returns it only while
     * listenerRegistered is true.
     */
    @Volatile
    var cachedMode: Int

    @Volatile
    private var listenerRegistered: Boolean = false

    fun addModeChangedListener(listener: AudioManager.OnModeChangedListener) {
        Logger2.i("AudioManagerWrapper", "addOnModeChangedListener: $listener")
        // Only a call made while unregistered reaches the system; later calls just log, and their
        // listeners are not attached. The mode is read right after registering so the cache starts
        // from the current value.
        if (!listenerRegistered) {
            audioManager.addOnModeChangedListener(
                BaseApplication.context.mainExecutor,
                listener
            )
            listenerRegistered = true
            cachedMode = audioManager.mode
        }
    }

    /**
     * While a listener is registered this skips the system call; otherwise it reads
     * AudioManager.mode on every access.
     */
    val audioMode: Int
        get() = if (listenerRegistered) cachedMode else audioManager.mode

    fun isAudioBusy(): Boolean {
        val mode = audioMode
        return isMediaPlaybackActive() || isCallMode(mode)
    }

    fun isCallMode(mode: Int): Boolean {
        return mode == AudioManager.MODE_IN_CALL
                || mode == AudioManager.MODE_IN_COMMUNICATION
                || mode == AudioManager.MODE_RINGTONE
                || mode == AudioManager.MODE_CALL_SCREENING
    }

    val isMusicActive: Boolean
        get() = audioManager.isMusicActive

    /**
     * A volume of zero counts as muted even when the stream's mute flag is off.
     */
    val isMusicMuted: Boolean
        get() {
            val streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
            return streamVolume == 0 || audioManager.isStreamMute(AudioManager.STREAM_MUSIC)
        }

    /**
     * 是否通信音频
     * - MODE_NORMAL=0, 1:MODE_RINGTONE，2:MODE_IN_CALL ，3: MODE_IN_COMMUNICATION = 3,4: MODE_CALL_SCREENING = 4,5 : MODE_CALL_REDIRECT
     */
    fun isCommunicationMode(mode: Int): Boolean {
        return mode == AudioManager.MODE_IN_COMMUNICATION
    }

    fun isMediaPlaybackActive(): Boolean {
        if (!audioManager.isMusicActive) return false
        // Without the permission the per-configuration check is skipped, and active music is
        // reported as media playback, so the answer leans toward busy.
        if (!PermissionUtils.hasModifyAudioRoutingPermission()) {
            Logger2.w("AudioManagerWrapper", "missing MODIFY_AUDIO_ROUTING permission")
            return true
        }
        val configurations: List<AudioPlaybackConfiguration> =
            audioManager.activePlaybackConfigurations
        // Returns true on the first configuration that is active and is either a media-usage
        // stream or a chat-app music stream; if none matches, the result is false.
        for (configuration in configurations) {
            val audioPlaybackInfo = AudioPlaybackInfo(configuration)
            if ((audioPlaybackInfo.isMediaStreamUsage || audioPlaybackInfo.isGameMusicStream)
                && audioPlaybackInfo.isActive()
            ) {
                return true
            }
        }
        return false
    }

    fun isPlaybackOrCommunicating(mode: Int): Boolean {
        var playbackOrCommunicating: Boolean
        val configurations: List<AudioPlaybackConfiguration> =
            audioManager.activePlaybackConfigurations
        // A chat-app voice stream returns true whatever the mode; otherwise only communication or
        // call-screening mode counts.
        for (c in configurations) {
            if (AudioPlaybackInfo(c).isGameVoiceStream) {
                playbackOrCommunicating = true
                return playbackOrCommunicating
            }
        }
        playbackOrCommunicating =
            mode == AudioManager.MODE_IN_COMMUNICATION || mode == AudioManager.MODE_CALL_SCREENING
        return playbackOrCommunicating
    }


    fun muteMusic(taskId: Long) {
        Logger2.i("AudioManagerWrapper", "mute music:taskId[${taskId}] ")
        audioManager.adjustStreamVolume(
            AudioManager.STREAM_MUSIC,
            AudioManager.ADJUST_MUTE,
            AudioManager.FLAG_PLAY_SOUND
        )
    }

    fun muteVoiceCall(taskId: Long) {
        Logger2.i("AudioManagerWrapper", "mute voice call:taskId[${taskId}]")
        audioManager.adjustStreamVolume(
            AudioManager.STREAM_VOICE_CALL,
            AudioManager.ADJUST_MUTE,
            0
        )
    }

    fun registerPlaybackCallback(
        callback: AudioManager.AudioPlaybackCallback,
        handler: Handler
    ) {
        audioManager.registerAudioPlaybackCallback(callback, handler)
    }

    fun removeModeChangedListener(listener: AudioManager.OnModeChangedListener) {
        Logger2.i("AudioManagerWrapper", "removeOnModeChangedListener: $listener")
        // The flag is cleared whichever listener is passed, after which audioMode falls back to
        // querying the system.
        if (listenerRegistered) {
            audioManager.removeOnModeChangedListener(listener)
            listenerRegistered = false
        }
    }

    fun unRegisterPlaybackCallback(callback: AudioManager.AudioPlaybackCallback) {
        audioManager.unregisterAudioPlaybackCallback(callback)
    }

    fun unmuteMusic(taskId: Long) {
        Logger2.i("AudioManagerWrapper", " unMute music:taskId[${taskId}]")
        audioManager.adjustStreamVolume(
            AudioManager.STREAM_MUSIC,
            AudioManager.ADJUST_UNMUTE,
            AudioManager.FLAG_PLAY_SOUND
        )
    }

    fun unmuteVoiceCall(taskId: Long) {
        Logger2.i("AudioManagerWrapper", "unMute voice call:taskId[${taskId}]")
        audioManager.adjustStreamVolume(
            AudioManager.STREAM_VOICE_CALL,
            AudioManager.ADJUST_UNMUTE,
            0
        )
    }

    private val audioManager: AudioManager =
        BaseApplication.context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    /**
     * This must stay below the audioManager declaration, because Kotlin runs initializers and init
     * blocks in text order.
     */
    init {
        cachedMode = audioManager.mode
    }
}
