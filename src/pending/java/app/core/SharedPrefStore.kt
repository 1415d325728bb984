/*
 * Implements KeyValueStore over a private SharedPreferences file, and falls back to
 * FallbackSharedPreferences when opening the file throws.
 */
package app.core

import android.content.Context
import android.content.SharedPreferences

class SharedPrefStore(context: Context, fileName: String) : KeyValueStore {
    /**
     * Any exception from getSharedPreferences is logged rather than rethrown, so construction
     * still succeeds.
     */
    private val prefs: SharedPreferences = try {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
    } catch (e: Exception) {
        ContextHolder.getLogger().d(
            "SharePreferenceImpl",
            e.toString()
        )
        FallbackSharedPreferences()
    }

    /**
     * One editor is created once and shared by every put; each put calls apply, which updates
     * memory at once and writes to disk asynchronously.
     */
    private val editor: SharedPreferences.Editor = prefs.edit()

    override fun putString(key: String, value: String?) {
        editor.putString(key, value).apply()
    }

    override fun putLong(key: String, value: Long) {
        editor.putLong(key, value).apply()
    }

    /**
     * Getters return the given default when the key is absent.
     */
    override fun getInt(key: String, dVal: Int): Int {
        return prefs.getInt(key, dVal)
    }

    override fun getLong(key: String, dVal: Long): Long {
        return prefs.getLong(key, dVal)
    }

    override fun getString(key: String, dVal: String?): String? {
        return prefs.getString(key, dVal)
    }
}
