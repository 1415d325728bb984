package app.core

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import com.heytap.mydevices.common.BaseApplication

/** Takes and gives back transient audio focus for short previews; each listener holds at most one request. */
class AudioFocusHelper private constructor() {

    private val requests = HashMap<AudioManager.OnAudioFocusChangeListener, AudioFocusRequest>()

    private val audioManager: AudioManager
        get() = BaseApplication.context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    /** True when the focus was granted; [listener] then hears of its loss. */
    fun requestFocus(listener: AudioManager.OnAudioFocusChangeListener, tag: String): Boolean {
        val request = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build()
            )
            .setOnAudioFocusChangeListener(listener)
            .build()
        synchronized(requests) {
            requests.remove(listener)?.let { audioManager.abandonAudioFocusRequest(it) }
            requests[listener] = request
        }
        val result = audioManager.requestAudioFocus(request)
        Logger2.logger.debugWithTag(tag, "requestFocus, result = $result")
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }

    /** Gives back the focus that [listener] was granted; nothing when it holds none. */
    fun abandonFocus(listener: AudioManager.OnAudioFocusChangeListener, tag: String) {
        val request = synchronized(requests) { requests.remove(listener) } ?: return
        val result = audioManager.abandonAudioFocusRequest(request)
        Logger2.logger.debugWithTag(tag, "abandonFocus, result = $result")
    }

    companion object {
        private val INSTANCE = AudioFocusHelper()

        @JvmStatic
        fun getInstance(): AudioFocusHelper = INSTANCE

        /** Whether [focusChange] takes the focus away, for good or for a while. */
        @JvmStatic
        fun isFocusLost(focusChange: Int): Boolean = focusChange == AudioManager.AUDIOFOCUS_LOSS ||
            focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT ||
            focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK
    }
}
