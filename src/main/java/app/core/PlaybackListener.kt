package app.core

/**
 * The changes that an [AudioMonitor] reports; a listener overrides the ones it needs.
 */
interface PlaybackListener {
    fun onMusicStart() {
    }

    fun onMusicStop() {
    }

    fun onPlaybackConfigChanged() {
    }

    fun onVirtualCallStart() {
    }

    fun onVirtualCallStop() {
    }
}
