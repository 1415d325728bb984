/*
 * Many level names and aliases collapse onto one private print, so masking and line format change
 * in one place. v and verbose log VERBOSE; d, debug, both log overloads and logWithTag log DEBUG;
 * i and info log INFO; w, warn and warning log WARN; e, error and exception log ERROR.
 */
package app.core

import android.util.Log

/**
 * The app's tagged log. Every message passes through [AddressMasker.mask] and is prefixed with the
 * thread name, as in [Logger2]; a throwable's message is appended. [writer], [logger] and
 * [logWriter] are this same log, for callers that reach it through a holder.
 */
object AppLogger {

    private const val DEFAULT_TAG = "MyDevices"

    @JvmStatic
    val writer: AppLogger
        get() = this

    @JvmStatic
    val logger: AppLogger
        get() = this

    @JvmStatic
    val logWriter: AppLogger
        get() = this

    @JvmStatic
    fun v(tag: String?, message: String?) = print(Log.VERBOSE, tag, message, null)

    @JvmStatic
    fun verbose(tag: String?, message: String?) = print(Log.VERBOSE, tag, message, null)

    @JvmStatic
    fun d(tag: String?, message: String?) = print(Log.DEBUG, tag, message, null)

    @JvmStatic
    fun debug(tag: String?, message: String?) = print(Log.DEBUG, tag, message, null)

    @JvmStatic
    fun log(tag: String?, message: String?) = print(Log.DEBUG, tag, message, null)

    @JvmStatic
    fun log(message: String?) = print(Log.DEBUG, null, message, null)

    @JvmStatic
    fun logWithTag(tag: String?, message: String?) = print(Log.DEBUG, tag, message, null)

    @JvmStatic
    fun i(tag: String?, message: String?) = print(Log.INFO, tag, message, null)

    @JvmStatic
    fun info(tag: String?, message: String?) = print(Log.INFO, tag, message, null)

    @JvmStatic
    @JvmOverloads
    fun w(tag: String?, message: String?, t: Throwable? = null) = print(Log.WARN, tag, message, t)

    @JvmStatic
    @JvmOverloads
    fun warn(tag: String?, message: String?, t: Throwable? = null) = print(Log.WARN, tag, message, t)

    @JvmStatic
    @JvmOverloads
    fun warning(tag: String?, message: String?, t: Throwable? = null) = print(Log.WARN, tag, message, t)

    @JvmStatic
    @JvmOverloads
    fun e(tag: String?, message: String?, t: Throwable? = null) = print(Log.ERROR, tag, message, t)

    /**
     * Prints only the thread prefix and the throwable's message, since masking the empty text
     * gives "". A null throwable leaves just the prefix.
     */
    @JvmStatic
    fun e(t: Throwable?) = print(Log.ERROR, null, "", t)

    @JvmStatic
    @JvmOverloads
    fun error(tag: String?, message: String?, t: Throwable? = null) = print(Log.ERROR, tag, message, t)

    @JvmStatic
    fun exception(tag: String?, message: String?, t: Throwable?) = print(Log.ERROR, tag, message, t)

    private fun print(priority: Int, tag: String?, message: String?, t: Throwable?) {
        val masked = AddressMasker.mask(message)
        // The throwable's message follows the masked text with no separator and is appended as is.
        // A throwable without a message appends "null", and no stack trace is printed.
        val full = if (t != null) masked + t.message else masked
        // With a null tag and message "hi" on thread main, this writes the text "(main)hi" under
        // the tag MyDevices.
        Log.println(priority, tag ?: DEFAULT_TAG, "(" + Thread.currentThread().name + ")" + full)
    }
}
