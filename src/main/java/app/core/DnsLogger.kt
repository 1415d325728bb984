package app.core

import android.util.Log
import com.heytap.connect.api.logger.LogLevel

/**
 * The long connection's logger: writes to the Android log under "$tag.$subTag" when [level] lets the
 * message through (LEVEL_VERBOSE: everything, LEVEL_DEBUG: all but verbose, LEVEL_NONE: nothing).
 */
class DnsLogger(private val level: LogLevel, private val tag: String) {

    /** A receiver of the log lines that a client may register. */
    interface LogHook

    @JvmOverloads
    fun log(subTag: String, message: String, throwable: Throwable? = null) {
        if (enabled(LogLevel.LEVEL_DEBUG)) {
            Log.d(fullTag(subTag), message, throwable)
        }
    }

    fun print(subTag: String, message: String) {
        if (enabled(LogLevel.LEVEL_VERBOSE)) {
            Log.v(fullTag(subTag), message)
        }
    }

    fun debug(subTag: String, message: String) {
        if (enabled(LogLevel.LEVEL_DEBUG)) {
            Log.d(fullTag(subTag), message)
        }
    }

    fun info(subTag: String, message: String) {
        if (enabled(LogLevel.LEVEL_DEBUG)) {
            Log.i(fullTag(subTag), message)
        }
    }

    fun warn(subTag: String, message: String) {
        if (enabled(LogLevel.LEVEL_DEBUG)) {
            Log.w(fullTag(subTag), message)
        }
    }

    fun error(subTag: String, message: String) {
        if (enabled(LogLevel.LEVEL_DEBUG)) {
            Log.e(fullTag(subTag), message)
        }
    }

    private fun enabled(messageLevel: LogLevel): Boolean =
        level != LogLevel.LEVEL_NONE && level.ordinal <= messageLevel.ordinal

    private fun fullTag(subTag: String): String = "$tag.$subTag"

    companion object {
        /** Logs through [logger] when there is one. */
        @JvmStatic
        fun log(logger: DnsLogger?, subTag: String, message: String) {
            logger?.log(subTag, message)
        }

        @JvmStatic
        fun logError(logger: DnsLogger?, subTag: String, message: String) {
            logger?.error(subTag, message)
        }
    }
}
