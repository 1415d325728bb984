// Stand-in for the cloud-config SDK's local store of one product: its directory and, in
// preferences, the local version of each config, the product's highest version and the state of
// the last update check. Members the stand-in leaves out until their types are in the build:
// localConfigList() (the project's ConfigEntry), t() (the area code) and x().
package com.oplus.nearx.cloudconfig.datasource

import android.content.Context
import com.oplus.nearx.cloudconfig.Env
import com.oplus.nearx.cloudconfig.bean.UpdateConfigItem
import java.io.File

class DirConfig(
    context: Context,
    private val env: Env,
    private val productId: String,
    dirName: String,
    private val params: String,
    private val logger: Any?,
    private val traceEnabled: Boolean
) {
    private val name = "${dirName.ifEmpty { "nearx_cloud_config" }}_${productId}_${env.name}"
    private val dir = File(context.filesDir, name)
    private val prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    fun getDirPath(): String = dir.apply { mkdirs() }.absolutePath

    /** The product's config version as last stored, -1 before the first. */
    fun getConfigVersion(): Int = prefs.getLong(KEY_PRODUCT_VERSION, -1L).toInt()

    /** The local version of a config, -1 when it has none. */
    fun localVersionOf(configId: String): Int = prefs.getInt(KEY_VERSION + configId, -1)

    fun m(configCode: String): Int = localVersionOf(configCode)

    /** Stores the local version of a config. */
    fun H(configId: String, version: Int) {
        prefs.edit().putInt(KEY_VERSION + configId, version).apply()
    }

    /** Stores the version of a config just downloaded. */
    fun i(config: UpdateConfigItem) {
        val code = config.config_code ?: return
        H(code, config.version ?: -1)
    }

    /** Forgets the configs the server disabled. */
    fun i(configs: List<UpdateConfigItem>) {
        val editor = prefs.edit()
        configs.forEach { item -> item.config_code?.let { editor.remove(KEY_VERSION + it) } }
        editor.apply()
    }

    /** The product's highest config version as last stored. */
    fun F(): Long = prefs.getLong(KEY_PRODUCT_VERSION, -1L)

    fun I(version: Long) {
        prefs.edit().putLong(KEY_PRODUCT_VERSION, version).apply()
    }

    /** Stores the state of the last update check: -1 done, 0 failed, 1 a Wi-Fi-only config waits. */
    fun G(state: Int) {
        prefs.edit().putInt(KEY_CHECK_STATE, state).apply()
    }

    fun y(): Int = prefs.getInt(KEY_CHECK_STATE, -1)

    private companion object {
        const val KEY_VERSION = "config_version_"
        const val KEY_PRODUCT_VERSION = "product_max_version"
        const val KEY_CHECK_STATE = "check_update_state"
    }
}
