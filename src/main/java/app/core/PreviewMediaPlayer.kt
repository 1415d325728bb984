/*
 * A single shared instance owns at most one MediaPlayer. play releases the current one, builds and
 * starts a new one, and records the result in playState, which callers poll through getPlayState.
 * The completion listener and stop also write that state.
 */
package app.core

import android.content.res.AssetFileDescriptor
import android.media.AudioAttributes
import android.media.MediaPlayer

/** Plays one audio preview at a time; a new preview stops the one before. */
class PreviewMediaPlayer private constructor() {

    private var player: MediaPlayer? = null

    @Volatile
    private var playState = STATE_IDLE

    fun getPlayState(): Int = playState

    /** Plays [afd] from its start, again and again when [looping]; the descriptor is closed once read. */
    @Synchronized
    fun play(afd: AssetFileDescriptor, looping: Boolean) {
        // This runs under the same reentrant lock as stop, so the previous player is released
        // before the new one is created.
        stop()
        val mediaPlayer = MediaPlayer()
        try {
            afd.use { mediaPlayer.setDataSource(it.fileDescriptor, it.startOffset, it.length) }
            mediaPlayer.setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build()
            )
            mediaPlayer.isLooping = looping
            // When a preview finishes on its own, the listener sets COMPLETED, and the state stays
            // there until the next play or stop.
            mediaPlayer.setOnCompletionListener { playState = STATE_COMPLETED }
            mediaPlayer.prepare()
            mediaPlayer.start()
        } catch (e: Exception) {
            // If any set-up step fails, the half-built player is released and the exception is
            // rethrown. player stays null, because stop already cleared it.
            mediaPlayer.release()
            playState = STATE_IDLE
            throw e
        }
        player = mediaPlayer
        playState = STATE_PLAYING
    }

    @Synchronized
    fun stop() {
        // With no current player the state is left as it is, so a stop after a failed play still
        // reads IDLE.
        player?.let {
            if (it.isPlaying) {
                it.stop()
            }
            it.release()
            playState = STATE_STOPPED
        }
        player = null
    }

    companion object {
        const val STATE_IDLE = 0
        const val STATE_PLAYING = 1
        const val STATE_STOPPED = 2
        const val STATE_COMPLETED = 3

        private val INSTANCE = PreviewMediaPlayer()

        @JvmStatic
        fun getInstance(): PreviewMediaPlayer = INSTANCE
    }
}
