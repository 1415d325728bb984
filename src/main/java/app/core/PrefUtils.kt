package app.core

import android.content.Context

/**
 * The trace SDK's own preferences: one private file of the app, read and written by key through
 * [SharedPreferenceManager].
 */
object PrefUtils {
    private const val SP_NAME = "utrace_sdk"

    /** 0 when the key was never written. */
    fun getLong(context: Context, key: String): Long = SharedPreferenceManager.getLong(context, SP_NAME, key, 0L)

    fun putLong(context: Context, key: String, value: Long) = SharedPreferenceManager.putLong(context, SP_NAME, key, value)

    fun remove(context: Context, key: String) = SharedPreferenceManager.remove(context, SP_NAME, key)
}
