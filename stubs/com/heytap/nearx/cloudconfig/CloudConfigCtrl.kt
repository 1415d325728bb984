// Stand-in for the vendor cloud-config SDK's (heytap) controller of one product's configs. It
// calls no config server: checkUpdate() finds nothing, services made by create() hold no
// configs (their methods return null, or zero/false), and the product version is the last one
// notified. Entity providers read what is stored under the product's directory. The environment
// and network check are typed Any until the project's Env and NetworkChecker are in the build;
// entityConverter() and logger wait for the project's EntityConverter and AppLogger.
package com.heytap.nearx.cloudconfig

import android.content.Context
import com.heytap.common.LogLevel
import com.heytap.nearx.cloudconfig.api.ConfigParser
import com.heytap.nearx.cloudconfig.api.EntityProvider
import com.heytap.nearx.cloudconfig.api.ExceptionHandler
import com.heytap.nearx.cloudconfig.api.StatisticHandler
import com.heytap.nearx.cloudconfig.device.ApkBuildInfo
import com.heytap.nearx.cloudconfig.impl.EntityDBProvider
import com.heytap.nearx.cloudconfig.impl.EntityFileProvider
import com.heytap.nearx.cloudconfig.impl.EntityPluginFileProvider
import com.heytap.nearx.net.ICloudHttpClient
import java.io.File
import java.lang.reflect.Proxy

class CloudConfigCtrl private constructor(
    val context: Context,
    val productId: String,
    private val builder: Builder
) {
    @Volatile
    private var productVersion = 0

    /** A service of config [service]; with no configs, its calls return null, zero or false. */
    @Suppress("UNCHECKED_CAST")
    fun <T> create(service: Class<T>): T =
        Proxy.newProxyInstance(service.classLoader, arrayOf(service)) { proxy, method, args ->
            when (method.name) {
                "toString" -> "${service.simpleName}@CloudConfigCtrl($productId)"
                "hashCode" -> System.identityHashCode(proxy)
                "equals" -> proxy === args?.getOrNull(0)
                else -> defaultValue(method.returnType)
            }
        } as T

    /**
     * The provider of a config's entities by type: 1 database, 2 file, 3 plugin directory; any
     * other type takes whichever of them is stored.
     */
    fun newEntityProvider(configCode: String, type: Int): EntityProvider<*> {
        val dir = File(context.filesDir, "heytap_cloud_config/$productId")
        val database = context.getDatabasePath("${productId}_$configCode.db")
        val file = File(dir, configCode)
        val pluginDir = File(dir, "$configCode.plugin")
        return when {
            type == 1 || (type !in 2..3 && database.exists()) -> EntityDBProvider(database)
            type == 3 || (type != 2 && pluginDir.isDirectory) -> EntityPluginFileProvider(pluginDir)
            else -> EntityFileProvider(file)
        }
    }

    /** Asks the server for changed configs; the stand-in has no server and reports none. */
    fun checkUpdate(): Boolean = false

    /** The product id and the config version last notified. */
    fun productVersion(): Pair<String, Int> = productId to productVersion

    fun notifyProductUpdated(version: Int) {
        if (version > productVersion) productVersion = version
    }

    private fun defaultValue(type: Class<*>): Any? = when (type) {
        java.lang.Boolean.TYPE -> false
        Integer.TYPE -> 0
        java.lang.Long.TYPE -> 0L
        java.lang.Short.TYPE -> 0.toShort()
        java.lang.Byte.TYPE -> 0.toByte()
        java.lang.Float.TYPE -> 0f
        java.lang.Double.TYPE -> 0.0
        Character.TYPE -> 0.toChar()
        else -> null
    }

    class Builder {
        internal var productId = ""
        internal var areaHost: DynamicAreaHost? = null
        internal var apiEnv: Any? = null
        internal var logLevel: LogLevel? = null
        internal var buildInfo: ApkBuildInfo? = null
        internal var statisticHandler: StatisticHandler? = null
        internal var sampleRatio = 0
        internal var exceptionHandler: ExceptionHandler? = null
        internal var httpClient: ICloudHttpClient? = null
        internal var networkCallback: Any? = null
        internal var configParser: ConfigParser? = null
        internal val defaultConfigs = ArrayList<Class<*>>()

        fun productId(productId: String) = apply { this.productId = productId }

        fun areaHost(areaHost: DynamicAreaHost) = apply { this.areaHost = areaHost }

        fun apiEnv(env: Any) = apply { this.apiEnv = env }

        fun logLevel(level: LogLevel) = apply { this.logLevel = level }

        fun setBuildInfo(buildInfo: ApkBuildInfo) = apply { this.buildInfo = buildInfo }

        fun statisticHandler(handler: StatisticHandler, sampleRatio: Int) = apply {
            this.statisticHandler = handler
            this.sampleRatio = sampleRatio
        }

        fun exceptionHandler(handler: ExceptionHandler) = apply { this.exceptionHandler = handler }

        fun setHttpClient(client: ICloudHttpClient) = apply { this.httpClient = client }

        fun networkCallback(callback: Any) = apply { this.networkCallback = callback }

        fun defaultConfigs(parser: ConfigParser, vararg services: Class<*>) = apply {
            this.configParser = parser
            defaultConfigs.addAll(services)
        }

        /** The controller of the product; null without a product id. */
        fun build(context: Context): CloudConfigCtrl? =
            if (productId.isBlank()) null else CloudConfigCtrl(context.applicationContext ?: context, productId, this)
    }
}
