package app.core

/**
 * The linkage trackers (phone calls, audio playback): the linkage state picks what they track,
 * and the registered callbacks hear the level and mode changes they report.
 */
interface TrackerManagerApi {
    fun onTrackTypeChanged(trackType: Int)

    fun addCallback(callback: StateController)

    fun removeCallback(callback: StateController)
}
