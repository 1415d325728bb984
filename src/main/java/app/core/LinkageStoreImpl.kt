package app.core

import android.content.Context

/**
 * The core process's CardSettingsStore: the settings live in this process's shared preferences
 * (the ones CoreSpProvider serves to the cards process). [ipcManager] reaches the cards process,
 * where the values not yet migrated are read.
 */
class LinkageStoreImpl(private val context: Context, val ipcManager: UiIpcManager) : CardSettingsStore {
    override fun putBoolean(spName: String, key: String, value: Boolean) =
        SharedPreferenceManager.putBoolean(context, spName, key, value)

    override fun getBoolean(spName: String, key: String, def: Boolean): Boolean =
        SharedPreferenceManager.getBoolean(context, spName, key, def)

    override fun putString(spName: String, key: String, value: String) =
        SharedPreferenceManager.putString(context, spName, key, value)

    override fun getString(spName: String, key: String, defaultValue: String): String =
        SharedPreferenceManager.getStringSuspend(context, spName, key, defaultValue)

    override fun putLong(spName: String, key: String, value: Long) =
        SharedPreferenceManager.putLong(context, spName, key, value)

    override fun getLong(spName: String, key: String, def: Long): Long =
        SharedPreferenceManager.getLong(context, spName, key, def)

    override fun remove(spName: String, key: String) =
        SharedPreferenceManager.remove(context, spName, key)
}
