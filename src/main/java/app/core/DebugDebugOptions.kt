package app.core

/**
 * The debug environment: test servers and debug app ids, every feature on.
 */
class DebugDebugOptions : DebugOptionsApi {
    override val isDebug: Boolean
        get() = true

    override fun isRelease(): Boolean = false

    override fun isEnabled(): Boolean = true
}
