package app.core

import android.content.Context
import android.util.Log
import com.oplus.nearx.track.internal.utils.Logger

/**
 * What the tracking module's classes reach without being handed it: the application context and
 * the module's logger.
 */
object ContextHolder {

    private val trackLogger = Logger()

    @JvmStatic
    fun getContext(): Context = AppContext.getContext()

    @JvmStatic
    fun getLogger(): Logger = trackLogger

    @JvmStatic
    fun logger(): Logger = trackLogger

    @JvmStatic
    fun getStackTraceString(t: Throwable?): String = Log.getStackTraceString(t)
}
