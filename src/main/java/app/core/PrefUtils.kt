package app.core

import android.content.Context
import android.content.SharedPreferences

/**
 * The trace SDK's own preferences: one private file of the app, read and written by key.
 */
object PrefUtils {
    private const val SP_NAME = "utrace_sdk"

    private fun prefs(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)

    /** 0 when the key was never written. */
    fun getLong(context: Context, key: String): Long = prefs(context).getLong(key, 0L)

    fun putLong(context: Context, key: String, value: Long) {
        prefs(context).edit().putLong(key, value).apply()
    }

    fun remove(context: Context, key: String) {
        prefs(context).edit().remove(key).apply()
    }
}
