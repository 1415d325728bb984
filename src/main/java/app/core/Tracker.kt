package app.core

/**
 * One state source of the audio linkage (calls, audio playback). The tracker manager passes every
 * change of the track type on to each tracker and stops them all when no one listens any more.
 */
interface Tracker {
    fun onTrackTypeChanged(trackType: Int)

    fun stop()
}
