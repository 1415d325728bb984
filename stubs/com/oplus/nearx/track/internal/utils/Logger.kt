// Stand-in for the tracking SDK's logger: b() debug lines, d() and j() error lines, r() warning
// lines, to the Android log.
package com.oplus.nearx.track.internal.utils

import android.util.Log

class Logger {
    @JvmOverloads
    fun b(tag: String, msg: String, throwable: Throwable? = null) {
        Log.d(tag, msg, throwable)
    }

    @JvmOverloads
    fun d(tag: String, msg: String, throwable: Throwable? = null) {
        Log.e(tag, msg, throwable)
    }

    @JvmOverloads
    fun r(tag: String, msg: String, throwable: Throwable? = null) {
        Log.w(tag, msg, throwable)
    }

    @JvmOverloads
    fun j(tag: String, msg: String, throwable: Throwable? = null) {
        Log.e(tag, msg, throwable)
    }
}
