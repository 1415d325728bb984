package app.core

/** Registers a call-state listener with the phone and removes it again. */
interface CallListenerRegistrar {
    fun register()
    fun unregister()
}
