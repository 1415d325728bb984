package app.core

/**
 * The environment the app talks to: debug builds use the test servers and app ids, release builds
 * the live ones. Koin gives DebugDebugOptions or ReleaseDebugOptions by the "isDebug" property.
 */
interface DebugOptionsApi {
    val isDebug: Boolean

    fun isRelease(): Boolean

    /**
     * Whether the smart engine card features may be used in this environment.
     */
    fun isEnabled(): Boolean
}
