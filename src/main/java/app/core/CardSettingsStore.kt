package app.core

/**
 * Key-value settings shared between the app's processes, grouped by preference file name
 * ([spName]). The card process reaches the core's store through CardProcessSpImpl.
 */
interface CardSettingsStore {
    fun putBoolean(spName: String, key: String, value: Boolean)

    fun getBoolean(spName: String, key: String, def: Boolean): Boolean

    fun putString(spName: String, key: String, value: String)

    fun getString(spName: String, key: String, defaultValue: String): String

    fun putLong(spName: String, key: String, value: Long)

    fun getLong(spName: String, key: String, def: Long): Long

    fun remove(spName: String, key: String)
}
