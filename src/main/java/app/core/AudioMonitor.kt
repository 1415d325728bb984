package app.core

/**
 * Watches the phone's audio playback and mode, and tells its [PlaybackListener]s when music or a
 * virtual call starts or stops.
 */
interface AudioMonitor {
    /** The last music-active state seen, without asking the audio system again. */
    fun getMusicCacheStatus(): Boolean

    fun addListener(listener: PlaybackListener)

    fun removeListener(listener: PlaybackListener)
}
