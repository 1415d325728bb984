/*
 * Collects configurations from installed packages whose content provider answers the device-info
 * action and that appConfig accepts, keyed by package name. create registers for agent events and
 * then loads every matching provider. loadAppConfig builds a DeviceAppConfig for each provider and
 * attaches the CardConfig parsed by ConfigXmlParser when meta-data exists. Lookups that miss and
 * newly added agents load single packages on demand. Observers hear about bulk loads through
 * onConfigsChanged and single loads through onPackageQueried. release empties everything and
 * unregisters, so bulk loading needs create again.
 */
package com.heytap.mydevices.core.config

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import app.core.IAppAgent
import app.core.AddressMasker
import app.core.AgentManager
import app.core.CardsLifecycle
import app.core.ConfigObserver
import app.core.ConfigRepository
import app.core.Logger2
import app.core.DeviceAppConfigManagerApi
import com.oplus.mydevices.domain.entities.config.DeviceAppConfig
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class ConfigurationManager(
    private val agentManager: AgentManager,
    private val context: Context,
    private val appConfig: DeviceAppConfigManagerApi
) : ConfigRepository, CardsLifecycle {

    private val mPkgManager by lazy {
        context.packageManager
    }
    /**
     * A later load for the same package replaces its earlier entry.
     */
    private val configMap = ConcurrentHashMap<String, DeviceAppConfig>()

    private val observers = CopyOnWriteArrayList<ConfigObserver>()

    /**
     * Set only after queryAllAppConfigs stores at least one config, and cleared by release. It
     * decides whether a new observer gets an immediate snapshot.
     */
    @Volatile
    private var preLoaded = false


    override fun registerObserver(observer: ConfigObserver) {
        observers.add(observer)
        if (preLoaded) {
            Logger2.forest.debugWithTag(TAG, "notify config when has pre load.")
            // A late observer gets the current configs at once, since the bulk notification may
            // already have passed.
            observer.onConfigsChanged(configMap.values.toList())
        }
    }

    override fun unregisterObserver(observer: ConfigObserver) {
        observers.remove(observer)
    }

    override fun getAllAppConfigs(): List<DeviceAppConfig> {
        return configMap.values.toList()
    }

    fun loadAppConfig(resolveInfo: ResolveInfo) {
        val pi = resolveInfo.providerInfo
        val authority = pi.authority
        val packageName = pi.packageName
        val metaData = pi.metaData
        // A provider without an authority gets no entry, so getAppConfig will query that package
        // again on every miss.
        if (authority == null) {
            Logger2.forest.errorWithTag(TAG, "current $packageName authority is null.")
            return
        }
        var versionCode: Long = 0
        var versionName = ""

        try {
            // An unknown package makes getPackageInfo throw. The catch keeps 0 and "", so the
            // config is still stored.
            val pinfo = mPkgManager?.getPackageInfo(packageName, 0)
            versionCode = pinfo?.longVersionCode ?: 0
            versionName = pinfo?.versionName ?: ""
        } catch (e: Exception) {
            Logger2.forest.errorWithTag(
                TAG, "get package info failed."
            )
        }


        val deviceAppConfig = DeviceAppConfig(
            packageName, versionCode, versionName,
            authority = authority, path = DB_TABLE_NAME
        )

        if (metaData != null) {
            Logger2.forest.infoWithTag(TAG, "parse $packageName meta data")

            // Without the meta-data key the id is 0. getXml(0) then throws inside parseConfig,
            // which returns null, so cardConfig stays null and configXmlId is 0.
            val xmlId = metaData.getInt(META_DATA_NAME, 0)

            val parser = ConfigXmlParser(packageName, xmlId)

            val cardConfig = parser.parseConfig()

            deviceAppConfig.cardConfig = cardConfig
            deviceAppConfig.configXmlId = xmlId
        } else {
            Logger2.forest.warnWithTag(
                TAG, "current $packageName meta data is null."
            )
        }

        Logger2.forest.infoWithTag(TAG, "authority: $authority, $packageName")
        configMap[packageName] = deviceAppConfig
    }

    override fun getAppConfig(packageName: String): DeviceAppConfig? {
        Logger2.forest.infoWithTag(TAG, "getOrParseCardXmlConfig")

        // On a miss the package is queried once and the map is read again. The result stays null
        // when no accepted provider exists.
        return if (configMap.containsKey(packageName)) {
            configMap[packageName]
        } else {
            queryAppConfigByPackage(packageName)
            configMap[packageName]
        }
    }

    fun queryAppConfigByPackage(packageName: String) {
        Logger2.forest.infoWithTag(
            TAG,
            "queryAppConfigByPackage ${AddressMasker.mask(packageName)}"
        )
        val intent = Intent(APP_DEVICE_INFO_ACTION)
        intent.`package` = packageName

        val infos = mPkgManager?.queryIntentContentProviders(intent, PackageManager.GET_META_DATA)
        val resolveInfos = infos?.filter{ info ->
            val pi = info.providerInfo
            val pName = pi.packageName
            appConfig.hasDeviceApp(pName)
        }
        if (resolveInfos == null || resolveInfos.isEmpty()) {
            Logger2.forest.infoWithTag(TAG, "resolver is empty")
            return
        }

        // Only the first accepted provider is loaded, and observers are told only when one was
        // found.
        resolveInfos.first().let {
            loadAppConfig(it)
        }
        observers.forEach { obs -> obs.onPackageQueried(packageName) }
    }

    override fun create() {
        Logger2.forest.infoWithTag(TAG, "create.")
        agentManager.registerAgentEventCallback(this)
        @Suppress("TooGenericExceptionCaught")
        try {
            // Errors from the bulk query are logged, so create still completes after registering
            // the callback.
            queryAllAppConfigs()
        } catch (e: Throwable) {
            Logger2.forest.errorWithTag(
                TAG, "query app config error!", e
            )
        }
    }

    override fun release() {
        Logger2.forest.infoWithTag(TAG, "release.")
        configMap.clear()
        observers.clear()
        agentManager.unregisterAgentEventCallback(this)
        preLoaded = false
    }

    /**
     * query all app info which register oplus.devicecards.action.DEVICE_INFO
     *
     * from content provider, and store the configs by package name.
     */
    fun queryAllAppConfigs() {
        if (mPkgManager == null) {
            Logger2.forest.infoWithTag(TAG, "package manager null!")
            return
        }
        val intent = Intent(APP_DEVICE_INFO_ACTION)
        val resolveInfos = mPkgManager?.queryIntentContentProviders(intent, PackageManager.GET_META_DATA)
        val supportedInfos = resolveInfos?.filter { info ->
            val pi = info.providerInfo
            val packageName = pi.packageName
            appConfig.hasDeviceApp(packageName)
        }

        // Earlier entries are not cleared. Each provider overwrites its package's entry, so with
        // several providers for one package the last one wins.
        if (supportedInfos.isNullOrEmpty()) {
            Logger2.forest.infoWithTag(TAG, "resolver is empty")
            return
        }

        for (info in supportedInfos) {
            loadAppConfig(info)
        }

        // With no accepted providers, observers get no onConfigsChanged call at all.
        if (configMap.isNotEmpty()) {
            preLoaded = true
            Logger2.forest.debugWithTag(
                TAG, "config has ${configMap.values.map{it.authority}}"
            )
            for (configObserver in observers) {
                configObserver.onConfigsChanged(configMap.values.toList())
            }
        }
    }

    override fun onAgentAdded(agent: IAppAgent) {
        Logger2.forest.infoWithTag(TAG, "on agent added.")
        // The app's own package is never queried. Other packages are loaded only when they are not
        // already in the map.
        if (agent.`package` == context.packageName) {
            Logger2.forest.infoWithTag(TAG, "current is common agent, app itself.")
            return
        }

        if (!configMap.containsKey(agent.`package`)) {
            queryAppConfigByPackage(agent.`package`)
        }
    }

    companion object {
        private const val TAG = "ConfigurationManager"

        private const val META_DATA_NAME = "oplus.devicecards.provider"
        private const val APP_DEVICE_INFO_ACTION = "oplus.devicecards.action.DEVICE_INFO"
        private const val DB_TABLE_NAME = "device_info_table_new"
    }
}
