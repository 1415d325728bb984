package app.core

/**
 * Pushes device changes to the quick-app cards that show them, while any card is active.
 * DeviceChangeHandler serves it.
 */
interface DeviceChangeHandlerApi {
    fun notifyAllVisibleCards()
    fun onObservingStateChanged(hasActiveCards: Boolean)
}
