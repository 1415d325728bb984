/*
 * Loads a JSON list of device apps from the app assets, keeps the entries whose minimum OS version
 * is met, and caches that list as the config list. A second cache is built from copies of those
 * entries. It keeps only apps that are installed and meet their minimum version code, marks which
 * ones handle the detail-panel action, and sets each one's delete method from special-package
 * rules and then from provider and service metadata. The lookup methods read that second list.
 * Package add, remove and replace events from the receiver rebuild it in place under a lock.
 */
package com.heytap.mydevices.core.config

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.Bundle
import app.core.AppUtils
import app.core.FileUtils
import app.core.Logger2
import app.core.DeviceAppConfigManagerApi
import app.core.OplusVersion
import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import com.google.gson.reflect.TypeToken
import com.heytap.mydevices.core.receiver.AppReceiver
import com.heytap.mydevices.core.receiver.AppReceiver.AppPackageListener
import com.oplus.mydevices.domain.entities.config.DelDeviceMethod
import com.oplus.mydevices.domain.entities.config.DeviceApp
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * DeviceApp入口[DeviceAppConfigManagerApi]
 */
class DeviceAppConfigManager(
    private val context: Context,
    private val appReceiver: AppReceiver,
    ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : DeviceAppConfigManagerApi {

    /**
     * 根设备支持app列表缓存
     */
    private val supportCache by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        // A copy-on-write list lets the lookup methods iterate it without a lock while
        // updateSupportPackage swaps its entries.
        val list = CopyOnWriteArrayList<DeviceApp>()
        // refreshSupportList reads configCache through getDeviceAppList, so the first lookup also
        // initializes the config cache.
        list.addAll(refreshSupportList())
        list
    }

    /**
     * 全部支持的列表缓存, 即配置文件
     */
    private val configCache by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        // Gives an empty list when the asset is missing, blank or cannot be parsed.
        queryAllDeviceApps()
    }

    init {
        // The listener is registered from a background coroutine, so package events that arrive
        // before this coroutine runs are not seen.
        CoroutineScope(ioDispatcher).launch {
            appReceiver.addListener(object : AppPackageListener {
                override fun onPackageDataCleared(packageName: String) {
                    // Clearing a package's data only calls the default handler and does not
                    // rebuild the support list.
                    super.onPackageDataCleared(packageName)
                }

                override fun onPackageRemoved(packageName: String) {
                    // A removed package drops out because the rebuild filters again on installed
                    // apps.
                    updateSupportPackage(packageName)
                }

                override fun onPackageAdded(packageName: String) {
                    updateSupportPackage(packageName)
                }

                override fun onPackageReplaced(packageName: String) {
                    updateSupportPackage(packageName)
                }
            })
        }
    }

    /**
     * Searches only apps that are installed and meet their version, not the whole config; the
     * first match wins if a package is listed twice.
     */
    override fun findDeviceApp(packageName: String) =
        getSupportList().firstOrNull { it.packageName == packageName }

    override fun isDetailPanelSupported(packageName: String) =
        getSupportList().firstOrNull { it.packageName == packageName }
            ?.isSupportDetailPanel ?: false

    override fun hasDeviceApp(packageName: String) =
        getSupportList().any { it.packageName == packageName }

    /**
     * Returns the config list, which includes apps that are not installed.
     */
    override fun getDeviceAppList(): List<DeviceApp> = getConfigs()

    /**
     * 获取该厂商下所有支持的app列表, 即配置文件列表
     */
    private fun getConfigs() = configCache

    /**
     * 获取设备删除方式
     * [packageName]包名
     * [bundle]metaData
     */
    fun getDelDeviceMethod(packageName: String, bundle: Bundle?): DelDeviceMethod {
        // For example, a value of 0 for com.oplus.linker gives OP_SDK_API, 0 for any unlisted
        // package gives MY_DEVICE_SDK_API, and 1 gives ACTIVITY_ACTION. A missing key, -1 or 2
        // gives NONE.
        bundle ?: return DelDeviceMethod.NONE
        val value = bundle.getInt("oplus.devicecards.deleteMethod", -1)
        if (value == -1) return DelDeviceMethod.NONE
        return when (value) {
            0 -> when (packageName) {
                "com.oplus.linker", "com.oplus.padconnect" -> DelDeviceMethod.OP_SDK_API
                BLUE_TOOTH_PACKAGE -> DelDeviceMethod.BLUE_TOOTH_API
                else -> DelDeviceMethod.MY_DEVICE_SDK_API
            }
            1 -> DelDeviceMethod.ACTIVITY_ACTION
            else -> DelDeviceMethod.NONE
        }
    }

    /**
     * 获取支持的app列表, 及根据该品牌机型支持情况, 取配置文件的交集
     */
    private fun getSupportList(): CopyOnWriteArrayList<DeviceApp> = supportCache


    /**
     * 给云端和蓝牙设置特殊的删除方式
     */
    fun assignSpecialDelMethods(deviceAppList: List<DeviceApp>) {
        // The entries are changed in place. refreshSupportList passes copies, so the config
        // entries keep their parsed values.
        deviceAppList.firstOrNull { SMART_HOME_PACKAGE == it.packageName }
            ?.apply {
                delDeviceMethod = DelDeviceMethod.SMARTHOME_SDK_API
            }

        deviceAppList.firstOrNull { BLUE_TOOTH_PACKAGE == it.packageName }
            ?.apply {
                delDeviceMethod = DelDeviceMethod.BLUE_TOOTH_API
            }

        // 解析metadata
        parseMetadata(deviceAppList)
    }

    /**
     * 查询支持详情面板的应用
     */
    fun queryDetailPanelApps(deviceAppList: List<DeviceApp>) {
        val packageManager: PackageManager? = context.packageManager
        if (packageManager == null) {
            Logger2.warnTagged(TAG, "queryDetailPanelApp: packageManager is null")
            return
        }

        val intent = Intent("com.oplus.mydevices.ACTION_DEVICE_DETAILED_PANEL")
        val list: List<ResolveInfo> =
            packageManager.queryIntentActivities(intent, PackageManager.MATCH_ALL)
        // When no activity resolves, the existing isSupportDetailPanel values are left as parsed
        // instead of being set to false.
        if (list.isEmpty()) {
            Logger2.infoWithTag(TAG, "queryDetailPanelApp: no app support panel")
            return
        }

        val packageNames = list.map { it.activityInfo.packageName }
        deviceAppList.forEach {
            // Every app in the list is set, to true or false, when at least one activity resolved.
            it.isSupportDetailPanel = packageNames.contains(it.packageName)
        }
    }

    /**
     * 解析 ContentProvider 和 Service 的 metadata
     */
    fun parseMetadata(deviceAppList: List<DeviceApp>) {
        val packageManager: PackageManager? = context.packageManager
        if (packageManager == null) {
            Logger2.warnTagged(TAG, "parseMetadata: packageManager is null")
            return
        }

        val intent = Intent("oplus.devicecards.action.DEVICE_INFO")

        val pairs = mutableListOf<Pair<String, DelDeviceMethod>>()

        val providers: List<ResolveInfo> =
            packageManager.queryIntentContentProviders(intent, PackageManager.GET_META_DATA)
        // Providers are added to the pairs before services, so for a package that has both, the
        // service value is applied last and wins.
        providers.map {
            getDelDeviceMethod(it.providerInfo.packageName, it.providerInfo.metaData)
                .apply { pairs.add(it.providerInfo.packageName to this) }
        }

        val services: List<ResolveInfo> =
            packageManager.queryIntentServices(intent, PackageManager.GET_META_DATA)
        services.map {
            getDelDeviceMethod(it.serviceInfo.packageName, it.serviceInfo.metaData)
                .apply { pairs.add(it.serviceInfo.packageName to this) }
        }

        // Pairs are applied in order, and each one updates only the first app with that package
        // name.
        pairs.forEach { pair ->
            deviceAppList.firstOrNull { it.packageName == pair.first }
                ?.apply {
                    delDeviceMethod = pair.second
                }
        }
    }

    fun refreshSupportList(): List<DeviceApp> {
        // Copying keeps the detail-panel and delete-method changes made below out of configCache.
        val list = getDeviceAppList().map { it.copy() }

        // 过滤设备中存在的应用
        val installed = list.filter {
            AppUtils.isAppInstalled(context, it.packageName)
        }

        // 过滤应用版本满足最低要求的应用
        val versionSupported = installed.filter {
            val versionCode = AppUtils.getPackageVersionCode(context, it.packageName)
            // For example, a minSupportVersion of 100 with an installed version code of 99 drops
            // the app.
            it.minSupportVersion <= versionCode
        }

        // Lists the config entries that were not kept because they are not installed or their
        // version code is too low.
        Logger2.debugWithTag(
            TAG, "not support packages: ${(getConfigs() - versionSupported.toSet())
                .map { it.packageName }}"
        )

        // 获取详情面板应用
        queryDetailPanelApps(versionSupported)

        // 先获取对设备删除有特殊嗲吗的应用
        assignSpecialDelMethods(versionSupported)

        Logger2.debugWithTag(TAG, "deviceApp list : $versionSupported")
        return versionSupported
    }

    /**
     * 查询该系统版本所有支持的app, 并结合配置文件过滤出版本相关的app
     */
    private fun queryAllDeviceApps(): List<DeviceApp> {
        var deviceApps: List<DeviceApp>? = null
        try {
            val osVersion = OplusVersion.getOplusOsVersion()
            deviceApps =
                FileUtils.readAssetText(context, CONFIG_FILE)
                    ?.takeIf {
                        //判断是否为空
                        it.isNotBlank()
                    }
                    ?.let {
                        // A parse failure is logged with its stack trace and gives null, which
                        // becomes an empty list below.
                        try {
                            //解析
                            GsonBuilder()
                                .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
                                .create()
                                .fromJson<List<DeviceApp>>(it, object : TypeToken<List<DeviceApp>>() {}.type)
                        } catch (e: Exception) {
                            Logger2.errorThrowable(e)
                            null
                        }
                    }?.filter {
                        // An entry whose minOsVersion is higher than the version the device
                        // reports is dropped.
                        osVersion >= it.minOsVersion
                    }

        } catch (e: Exception) {
            // Any other failure, such as reading the OS version or the asset, is logged and also
            // gives an empty list.
            Logger2.errorTagged(TAG, "queryAllDeviceAppConfig error: ${e.message}")
        }
        // 获取该系統版本支持的 app
        return deviceApps ?: emptyList()
    }

    private fun updateSupportPackage(packageName: String) {
        val thirdApps = getDeviceAppList()
        val app = thirdApps.any { it.packageName == packageName }
        // Changes to packages that are not in the config never trigger a rebuild.
        if (!app) return
        // Writers lock on the list itself, so two package events cannot interleave their swaps.
        // Readers do not take this lock.
        synchronized(supportCache) {
            val newSupportList = refreshSupportList()
            // New entries go in front before the old ones are removed, so readers never see an
            // empty list.
            val oldSize = supportCache.size
            supportCache.addAll(0, newSupportList)
            // For example, with 3 old entries and 2 new ones, the list grows to 5 and indices 2 to
            // 4, the old entries, are cleared.
            supportCache.subList(newSupportList.size, newSupportList.size + oldSize).clear()
        }
    }

    companion object {
        private const val TAG = "DeviceAppConfigManager"
        /**
         * The asset path read by queryAllDeviceApps.
         */
        private const val CONFIG_FILE = "support/device_app_config.json"
        /**
         * Gets SMARTHOME_SDK_API in assignSpecialDelMethods.
         */
        private const val SMART_HOME_PACKAGE = "com.heytap.smarthome"
        /**
         * Gets BLUE_TOOTH_API both in assignSpecialDelMethods and for metadata value 0 in
         * getDelDeviceMethod.
         */
        private const val BLUE_TOOTH_PACKAGE = "com.heytap.mydevices"
    }
}
