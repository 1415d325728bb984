package app.core

import android.content.Intent

/**
 * Reads of intent extras that another app may have filled: a value that cannot be read gives the
 * default instead of an exception.
 */
object IntentHelper {

    @JvmStatic
    fun getIntExtra(intent: Intent?, name: String, defaultValue: Int): Int {
        return try {
            intent?.getIntExtra(name, defaultValue) ?: defaultValue
        } catch (e: Exception) {
            defaultValue
        }
    }
}
