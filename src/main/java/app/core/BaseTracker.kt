package app.core

/**
 * A [Tracker] that runs while the track type holds its bit: [onStateChanged] reads the bit and
 * calls [onActivated] or [onDeactivated], which start or stop it once.
 */
abstract class BaseTracker : Tracker {
    @Volatile
    private var active = false

    abstract fun onStateChanged(newState: Int)

    abstract fun start()

    override fun onTrackTypeChanged(trackType: Int) {
        onStateChanged(trackType)
    }

    @Synchronized
    fun onActivated() {
        if (!active) {
            active = true
            start()
        }
    }

    @Synchronized
    fun onDeactivated() {
        if (active) {
            active = false
            stop()
        }
    }
}
