package app.core

import android.content.Context
import android.content.pm.ApplicationInfo

/**
 * Whether the detailed (below INFO) logs are written. They are on until the application turns
 * them off for a release run, and then stay on only in a debuggable build.
 */
object DebugFlags {

    @Volatile
    private var enabled = true

    @JvmStatic
    fun isEnabled(): Boolean = enabled

    @JvmStatic
    fun isDebug(): Boolean = enabled

    @JvmStatic
    fun isDebugMode(): Boolean = enabled

    @JvmStatic
    fun disable(context: Context) {
        enabled = (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
    }
}
