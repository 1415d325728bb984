/*
 * Persists a count and a timestamp per location in one shared-preferences store, with the time
 * kept under the location key prefixed by TIME_. With a null context, reads return zero and writes
 * are dropped.
 */
package app.core

import android.content.Context

class SmartHomeCardStore(private val context: Context?) {
    fun getCount(location: String): Int {
        context ?: return 0
        return SharedPreferenceManager.getInt(context, STORE_VAL_NAME, location, 0)
    }

    fun getTime(location: String): Long {
        context ?: return 0L
        return SharedPreferenceManager.getLong(context, STORE_VAL_NAME, "TIME_$location", 0L)
    }

    fun setCount(location: String, count: Int) {
        context ?: return
        SharedPreferenceManager.putInt(context, STORE_VAL_NAME, location, count)
    }

    fun markTime(location: String, time: Long) {
        context ?: return
        SharedPreferenceManager.putLong(context, STORE_VAL_NAME, "TIME_$location", time)
    }

    companion object {
        private const val STORE_VAL_NAME = "smarthome_card_count"
    }
}
