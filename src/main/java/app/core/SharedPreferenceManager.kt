/*
 * Wraps Android SharedPreferences access by file name: each method opens the named file from the
 * application context in private mode, then reads or writes one key. Readers return the caller's
 * default if an IllegalStateException is thrown, and writers log it through Logger2 and drop the
 * write. Writes go through apply(), so the in-memory value changes at once while the disk commit
 * happens asynchronously. The migrate variants store flags under a "migrate_" prefixed key in the
 * same file.
 */
package app.core

import android.content.Context
import android.content.SharedPreferences

object SharedPreferenceManager {

    /**
     * Going through applicationContext means the returned preferences are not tied to the lifetime
     * of an Activity passed in as context.
     */
    fun getSharedPreferences(context: Context, spName: String): SharedPreferences =
        context.applicationContext.getSharedPreferences(spName, Context.MODE_PRIVATE)

    fun getInt(context: Context, spName: String, key: String, default: Int): Int {
        // On failure the caller gets back exactly the default it supplied, so a failed read looks
        // the same as a missing key.
        return try {
            getSharedPreferences(context, spName).getInt(key, default)
        } catch (e: IllegalStateException) {
            Logger2.error("SharedPreferenceManager", "getInt error: " + e.message)
            default
        }
    }

    fun putInt(context: Context, spName: String, key: String, value: Int) {
        try {
            // apply() does not report write failures, so only exceptions thrown while opening or
            // editing reach the catch below.
            getSharedPreferences(context, spName).let { it.edit().putInt(key, value).apply() }
        } catch (e: IllegalStateException) {
            Logger2.error("SharedPreferenceManager", "putInt error: " + e.message)
        }
    }

    fun getLong(context: Context, spName: String, key: String, default: Long): Long {
        return try {
            getSharedPreferences(context, spName).getLong(key, default)
        } catch (e: IllegalStateException) {
            Logger2.error("SharedPreferenceManager", "getInt error: " + e.message)
            default
        }
    }

    fun putLong(context: Context, spName: String, key: String, value: Long) {
        try {
            getSharedPreferences(context, spName).let { it.edit().putLong(key, value).apply() }
        } catch (e: IllegalStateException) {
            Logger2.error("SharedPreferenceManager", "putInt error: " + e.message)
        }
    }

    fun getStringSuspend(context: Context, spName: String, key: String, defaultValue: String): String {
        return try {
            // getString is a platform call typed as nullable, and the elvis keeps this method's
            // non-null return even if a null slips through.
            getSharedPreferences(context, spName).getString(key, defaultValue) ?: defaultValue
        } catch (e: IllegalStateException) {
            Logger2.error("SharedPreferenceManager", "getString error: " + e.message)
            defaultValue
        }
    }

    fun putString(context: Context, spName: String, key: String, value: String) {
        try {
            getSharedPreferences(context, spName).edit().putString(key, value).apply()
        } catch (e: IllegalStateException) {
            Logger2.error("SharedPreferenceManager", "putString error: " + e.message)
        }
    }

    fun putFloat(context: Context, spName: String, key: String, value: Float) {
        try {
            getSharedPreferences(context, spName).let { it.edit().putFloat(key, value).apply() }
        } catch (e: IllegalStateException) {
            Logger2.error("SharedPreferenceManager", "putFloat error: " + e.message)
        }
    }

    fun getBoolean(context: Context, spName: String, key: String, default: Boolean): Boolean {
        return try {
            getSharedPreferences(context, spName).getBoolean(key, default)
        } catch (e: IllegalStateException) {
            Logger2.error("SharedPreferenceManager", "getBoolean error: " + e.message)
            default
        }
    }

    /**
     * Reads a separate key, so getMigrateBoolean(ctx, sp, "guide", false) looks up "migrate_guide"
     * and never sees a plain "guide" entry.
     */
    fun getMigrateBoolean(context: Context, spName: String, key: String, default: Boolean): Boolean =
        getBoolean(context, spName, "migrate_$key", default)

    fun putBoolean(context: Context, spName: String, key: String, value: Boolean) {
        try {
            getSharedPreferences(context, spName).edit().putBoolean(key, value).apply()
        } catch (e: IllegalStateException) {
            Logger2.error("SharedPreferenceManager", "putBoolean error: " + e.message)
        }
    }

    fun putMigrateBoolean(context: Context, spName: String, key: String, value: Boolean) {
        putBoolean(context, spName, "migrate_$key", value)
    }

    fun <T> getAll(context: Context, spName: String): Map<String, T> {
        return try {
            // T is erased at runtime, so this cast checks no stored values; a type mismatch only
            // shows up where the caller reads an entry as T.
            getSharedPreferences(context, spName).all as Map<String, T>
        } catch (e: IllegalStateException) {
            Logger2.error("SharedPreferenceManager", "getAll error: " + e.message)
            emptyMap()
        }
    }

    fun remove(context: Context, spName: String, key: String) {
        try {
            getSharedPreferences(context, spName).edit().remove(key).apply()
        } catch (e: IllegalStateException) {
            Logger2.error("SharedPreferenceManager", "remove error: " + e.message)
        }
    }

    fun clear(context: Context, spName: String) {
        try {
            // Removes every key in that file, including any "migrate_" flags written through this
            // object.
            getSharedPreferences(context, spName).let { it.edit().clear().apply() }
        } catch (e: IllegalStateException) {
            Logger2.error("SharedPreferenceManager", "clear error: " + e.message)
        }
    }

}
