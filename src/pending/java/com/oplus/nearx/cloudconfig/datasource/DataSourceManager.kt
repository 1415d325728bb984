/*
 * Sets up config data for one product from three sources: bundled asset configs copied into local
 * storage, configs already cached on disk, and network update requests. A ConfigStateTracker built
 * with this object keeps the tracked config ids and receives build, hard-coded, cache and failure
 * events. A lazily built ConfigsUpdateLogic runs the network requests. validateLocalConfigs sets
 * the startup order: register default ids, copy and report assets, then load the cache and hand it
 * to the caller. As ConfigLogic, the class passes stats, errors and custom events on to the
 * controller.
 */
package com.oplus.nearx.cloudconfig.datasource

import android.content.Context
import core.AreaHost
import core.AssetConfigMeta
import app.core.CloudConfigCallback
import app.core.CloudConfigClient
import app.core.CloudRetryPolicy
import app.core.CollectionUtils
import app.core.ConfigEntry
import core.ConfigLogic
import app.core.ConfigStateTracker
import app.core.ConfigTrace
import app.core.ConfigsUpdateLogic
import app.core.CustomParams
import app.core.ParameterErrors
import core.SignatureHelper
import app.core.SourceDownResult
import com.oplus.nearx.cloudconfig.CloudConfigCtrl
import com.oplus.nearx.cloudconfig.bean.UpdateConfigItem
import com.oplus.nearx.cloudconfig.datasource.task.DatabaseHandleCloudTask
import com.oplus.nearx.cloudconfig.datasource.task.FileHandleCloudTask
import com.oplus.nearx.cloudconfig.datasource.task.LocalSourceCloudTask
import com.oplus.nearx.cloudconfig.datasource.task.LogicDispatcher
import com.oplus.nearx.cloudconfig.datasource.task.PluginFileHandlerCloudTask
import com.oplus.nearx.cloudconfig.stat.TaskStat
import com.oplus.nearx.net.ICloudHttpClient
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The constructor is private, so instances come only from Factory.create.
 */
class DataSourceManager private constructor(
    private val cloudConfigCtrl: CloudConfigCtrl,
    private val productId: String,
    private val appVersion: Int,
    private val dirConfig: DirConfig,
    private val matchConditions: CustomParams
) : ConfigLogic {

    companion object Factory {
        /**
         * Passes every argument unchanged to the private constructor.
         */
        fun create(
            controller: CloudConfigCtrl,
            productId: String,
            appVersion: Int,
            dirConfig: DirConfig,
            matchConditions: CustomParams
        ): DataSourceManager {
            return DataSourceManager(
                controller,
                productId,
                appVersion,
                dirConfig,
                matchConditions
            )
        }
    }

    private var configVersion = dirConfig.getConfigVersion()

    /**
     * Shared by every method below; configsLogic also gets this same instance through
     * getConfigLoader, so update results and local loads report into one tracker.
     */
    private val configLoader: ConfigStateTracker =
        ConfigStateTracker(this, dirConfig, cloudConfigCtrl.getLogger())

    /**
     * Built on the first getConfigsLogic call rather than at construction, and the result is kept,
     * null included. With no AreaHost service it stays null, so update requests become no-ops and
     * checkUpdate returns false.
     */
    private val configsLogic: Lazy<ConfigsUpdateLogic?> = lazy {
        var httpClient: ICloudHttpClient? =
            cloudConfigCtrl.getService(ICloudHttpClient::class.java)
        // The same client, registered or INSTANCE, goes both into ConfigsUpdateLogic and into the
        // CloudConfigClient below.
        httpClient = httpClient ?: ICloudHttpClient.INSTANCE

        val areaHost: AreaHost? = cloudConfigCtrl.getService(AreaHost::class.java)
        var configUpdateCallback: CloudConfigCallback? =
            cloudConfigCtrl.getService(CloudConfigCallback::class.java)
        // Without a registered CloudConfigCallback service, a new CloudRetryPolicy is used.
        configUpdateCallback = configUpdateCallback ?: CloudRetryPolicy()
        if (areaHost != null) {
            ConfigsUpdateLogic(
                dirConfig,
                cloudConfigCtrl.getLogger(),
                getConfigLoader(),
                httpClient,
                areaHost,
                configUpdateCallback,
                CloudConfigClient(
                    httpClient,
                    cloudConfigCtrl.getLogger(),
                    productId,
                    matchConditions
                ),
                signatureKey(),
                this
            )
        } else null
    }

    /**
     * Worked out anew on each call from the controller; the same key goes to update logic and to
     * local asset checks.
     */
    fun signatureKey(): String {
        return SignatureHelper.signatureKey(cloudConfigCtrl)
    }

    private fun trace(configId: String): ConfigTrace {
        return this.configLoader.getOrCreateTrace(configId)
    }

    /**
     * Null item fields fall back to config_code "", type 0 and version -1; the lambda sends task
     * messages through log with the tag "TASK".
     */
    override fun newStat(configItem: UpdateConfigItem): TaskStat {
        return TaskStat.create(
            appVersion,
            productId,
            configItem.config_code ?: "",
            configItem.type ?: 0,
            configItem.version ?: -1,
            matchConditions.getPackageName(),
            matchConditions.getConditionsMap(),
            cloudConfigCtrl,
            this.configLoader
        ) { log(it, "TASK") }
    }

    /**
     *  通知所有待检查配置的更新请求失败
     */
    fun checkConfigsForUpdate() {
        // Each tracked id gets the same failure report that requestUpdateIfNeeded sends when
        // isUpdate is false; null ids are only logged.
        this.configLoader.getConfigIds().forEach {
            if (it != null) {
                this.configLoader.onConfigLoadFailed(
                    0,
                    it,
                    -4,
                    IllegalStateException(
                        "request configs failed [timeInterval or network Useless] when checking update..".trimIndent()
                    )
                )
            } else {
                log("Exception State checkingList[] configId:$it is null ")
            }
        }
    }

    /**
     * Caller keys are merged with tracked ids and deduplicated, e.g. keyList [a, b] with tracked
     * [b, c] requests [a, b, c]. Returns false if the merged list is empty, the network is down or
     * no update logic exists.
     */
    fun checkUpdate(context: Context, keyList: List<String>): Boolean {
        val checkingList =
            CollectionUtils.plus(keyList, this.configLoader.getConfigIds())
        val isNetEnable = ParameterErrors.isNetworkAvailable(context)
        log("正在请求更新 方法：checkUpdate  网路状态 ： $isNetEnable   ")
        return if (!checkingList.isNullOrEmpty() && isNetEnable) {
            getConfigsLogic()?.requestUpdateConfigs(
                context,
                CollectionUtils.distinct(checkingList)
            ) ?: false
        } else false
    }

    /**
     * Each asset is read and checked by LocalSourceCloudTask with the signature key; valid results
     * are then written out by configType.
     */
    fun copyAssetConfigs(context: Context, configs: List<AssetConfigMeta>): List<ConfigEntry> {
        val copyList = CopyOnWriteArrayList<ConfigEntry>()
        configs.forEach {
            try {
                var data: SourceDownResult =
                    LocalSourceCloudTask(
                        dirConfig,
                        it.sourceBytes().inputStream(),
                        this.signatureKey()
                    ) { trace(it) }
                        .process()
                // Invalid results are only logged and never reach the returned list.
                if (data.isDataValid()) {
                    val update = data.getUpdateConfig()
                    when (update?.configType) {
                        // Type 1 goes to the database dir, type 2 to the file dir and type 3 to
                        // the zip dir; any other type is written nowhere.
                        1 -> {
                            log("Local unzip ConfigItem[${data.getUpdateConfig()?.configId}] and copy to database dir: " +
                                    "$data", tag = "Asset")
                            DatabaseHandleCloudTask(dirConfig, data, null).process()
                        }
                        2 -> {
                            log("Local unzip ConfigItem[${data.getUpdateConfig()?.configId}] and copy to file dir: " +
                                    "$data", tag = "Asset")
                            FileHandleCloudTask(dirConfig, data, null).process()
                        }
                        3 -> {
                            log("Local unzip ConfigItem[${data.getUpdateConfig()?.configId}] and copy to ZipFile dir: " +
                                    "$data", tag = "Asset")
                            PluginFileHandlerCloudTask(dirConfig, data, null).process()
                        }
                        else -> {
                        }
                    }

                    // Added for every valid result, including types that matched no branch above.
                    data.getUpdateConfig()?.let {
                        copyList.add(it)
                    }
                } else {
                    val configId = data.getUpdateConfig()?.configId
                    log("Local ConfigItem[${configId}] ,$data taskName:${LocalSourceCloudTask::class.java.simpleName} checkFileFailed", tag = "Asset")
                }
            } catch (e: Exception) {
                // Caught per asset, so one failing asset does not stop copying the rest; the error
                // also goes to the controller.
                log("copy default assetConfigs failed: $e", tag = "Asset")
                cloudConfigCtrl.onUnexpectedException(
                    e.message ?: "copy default assetConfigs failed: ",
                    e
                )
            }
        }
        return copyList
    }

    /**
     * The first call triggers the lazy build of configsLogic.
     */
    fun getConfigsLogic(): ConfigsUpdateLogic? {
        return this.configsLogic.value
    }

    fun getConfigLoader(): ConfigStateTracker {
        return this.configLoader
    }

    /**
     * 加载请求配置列表
     */
    fun buildConfigs(configIdList: List<String>) {
        this.configLoader.onConfigBuild(configIdList)
    }

    fun onConfigLoadFailure(error: Throwable) {
        log("on config Data loaded failure: $error")
    }

    override fun onUnexpectedException(msg: String, throwable: Throwable) {
        this.cloudConfigCtrl.onUnexpectedException(msg, throwable)
    }

    override fun recordCustomEvent(
        context: Context,
        categoryId: String,
        eventId: String,
        map: Map<String, String>
    ) {
        this.cloudConfigCtrl.recordCustomEvent(context, categoryId, eventId, map)
    }

    /**
     * Removes the loaded config by id, type and version from the update logic's pending set; does
     * nothing when no update logic exists.
     */
    fun onConfigDataLoaded(result: ConfigEntry) {
        getConfigsLogic()?.removeConfigId(result.configId, result.configType, result.version)
    }

    fun requestUpdateIfNeeded(context: Context, configId: String, isUpdate: Boolean) {
        // Acts only when there is no local version (0 or below) and LogicDispatcher has no running
        // task for this id.
        if (dirConfig.localVersionOf(configId) <= 0 && !LogicDispatcher.getInstance().isTaskRunning(configId)) {

            // Without the isUpdate flag no request is made; the tracker gets a failure report
            // instead.
            if (!isUpdate) {
                this.configLoader.onConfigLoadFailed(
                    0,
                    configId,
                    -4,
                    IllegalStateException(
                        "request configs failed [timeInterval or network Useless] when checking update..".trimIndent()
                    )
                )
                return
            }

            // start the update work for the specified config
            getConfigsLogic()?.requestUpdateConfigs(context, CollectionUtils.listOf(configId))
        }
    }

    /**读取本地已缓存的配置文件*/
    fun loadLocalConfigs(): List<ConfigEntry> {
        log("start checkout local configFiles and do merge when duplicated.")
        // If reading the local list throws, the error goes to the controller and an empty list is
        // returned, so callers always get a list.
        val mutableList: List<ConfigEntry> = try {
            dirConfig.localConfigList()
        } catch (e: Exception) {
            log("checkUpdateRequest failed, reason is $e", tag = "Request")
            cloudConfigCtrl.onUnexpectedException(e.message ?: "", e)
            CopyOnWriteArrayList<ConfigEntry>()
        }

        log("refresh local configs and newConfigList is $mutableList")
        return mutableList
    }

    /**
     * Every message goes to the controller's logger at debug level, tagged "DataSource" unless the
     * caller gives a tag.
     */
    private fun log(any: Any?, tag: String = "DataSource") {
        cloudConfigCtrl.getLogger().debug(tag, "$any")
    }

    fun validateLocalConfigs(
        context: Context,
        localConfigs: List<AssetConfigMeta>,
        defaultConfigs: List<String>,
        callback: (List<ConfigEntry>, () -> Unit) -> Unit
    ) {
        //注册默认配置列表
        getConfigLoader().onConfigBuild(defaultConfigs)

        // 拷贝本地器资产配置至本地
        val configAssets = copyAssetConfigs(context, localConfigs)
        // Assets are reported to the tracker before the disk cache is read, so the cache listing
        // includes files that were just copied.
        getConfigLoader().onHardCodeLoaded(configAssets)
        val localConfigCache = loadLocalConfigs()
        // The tracker learns of the cache only when the caller invokes the given function, so the
        // caller controls when, or whether, that happens.
        callback(localConfigCache) { this.getConfigLoader().onCacheConfigLoaded(localConfigCache) }
    }
}
