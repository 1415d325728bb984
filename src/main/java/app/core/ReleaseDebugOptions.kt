package app.core

/**
 * The debug options of a release build (DebugDebugOptions serves debug builds): release
 * environment, the engine features on.
 */
class ReleaseDebugOptions : DebugOptionsApi {

    override val isDebug: Boolean = false

    override fun isRelease(): Boolean = true

    override fun isEnabled(): Boolean = true
}
