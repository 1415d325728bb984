/*
 * Keeps an in-memory list of ProductInfo entries used to decide whether a device is supported. The
 * list is seeded lazily from a JSON file in the app cache directory, or from a bundled asset of
 * the same name when that file is absent. setDevices replaces the list, writes it to the cache
 * file and records in the multi-process store that a remote list has arrived. refresh reloads from
 * disk on the IO dispatcher and rereads that flag, and both paths then call each registered
 * listener's onChanged. Lookups scan the shared CopyOnWriteArrayList, so each reader iterates a
 * stable snapshot while a writer swaps contents.
 */
package com.heytap.mydevices.core.persist

import android.content.Context
import app.core.CardSettingsStore
import app.core.CollectionUtils
import app.core.Device
import app.core.DeviceAppConfigManagerApi
import app.core.DeviceManager
import app.core.FileUtils
import app.core.Logger2
import app.core.toJson2
import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import com.google.gson.reflect.TypeToken
import com.heytap.mydevices.common.utils.SmartEngineCompat
import com.oplus.mydevices.domain.entities.model.ProductInfo
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.LazyThreadSafetyMode
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Class for loading the product white list configuration.
 *
 * @param context The application context.
 * @param deviceAppConfigManager The device app configuration manager.
 * @param multiProcessSp The multi-process settings store.
 */
open class ProductWhiteListConfig(
    private val context: Context,
    private val deviceAppConfigManager: DeviceAppConfigManagerApi,
    private val multiProcessSp: CardSettingsStore,
    private val ioDispatcher: CoroutineDispatcher,
    private val smartEngineCompat: SmartEngineCompat = SmartEngineCompat(),
) : DeviceManager {
    /**
     * The first access does a blocking disk read on the calling thread; SYNCHRONIZED makes
     * concurrent first callers share one load.
     */
    private val productList: CopyOnWriteArrayList<ProductInfo> by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        CopyOnWriteArrayList<ProductInfo>().apply { addAll(loadProductList()) }
    }
    private val listeners = CopyOnWriteArrayList<DeviceManager.Listener>()

    /**
     * Null means the flag has not been read from the store yet; Volatile because refresh writes it
     * from an IO thread.
     */
    @Volatile
    private var loadedFromRemote: Boolean? = null

    override fun refresh() {
        Logger2.logger.infoWithTag(TAG, "onChanged")
        // Each call starts its own scope, so overlapping refreshes may interleave, and between
        // clear and addAll readers can briefly see an empty list.
        CoroutineScope(ioDispatcher).launch {
            val list = loadProductList()
            productList.clear()
            productList.addAll(list)
            // Reread rather than kept, since another process using the same store may have set the
            // flag since it was cached here.
            loadedFromRemote = multiProcessSp.getBoolean(PREF_MY_DEVICE, PREF_WHITELIST_LOADED, false)
            notifyListeners()
        }
    }

    /**
     * Returns the live list itself, so callers see later replacements.
     */
    override fun getDevices(): List<ProductInfo> =
        productList

    override fun getProductInfo(device: Device): ProductInfo? {
        val modelId: String? = device.deviceModelId
        Logger2.logger.infoWithTag(
            TAG,
            "getProductInfo " + device.deviceProductId + " " + modelId
        )
        // Matches on either product id or model and the first entry in list order wins, e.g.
        // entries (A, X) then (B, Y) and a device with id B, model X yields (A, X).
        return productList.firstOrNull { info ->
            info.productId == device.deviceProductId || info.productModel == modelId
        }
    }

    override fun isConnected(): Boolean =
        isLoadedFromRemote

    override fun isSupported(device: Device): Boolean {
        val pkg = device.deviceAppPackage
        if (!deviceAppConfigManager.hasDeviceApp(pkg)) {
            Logger2.logger.warnTagged(
                TAG,
                "isValidProduct: not support app,pkg=" + pkg
            )
            return false
        }

        val canUseEngineFeature = smartEngineCompat.canUseEngineFeature()
        // Without the engine feature every device with a known app passes; with it, smart-home or
        // Bluetooth devices pass and only the rest must match the list.
        if (canUseEngineFeature) {
            if (device.isSupportSmartHomeDevice || device.isSupportBlueToothDevice) {
                return true
            }
        } else {
            return true
        }
        val modelId: String? = device.deviceModelId
        val deviceProductId: String? = device.deviceProductId
        val availableProduct = productList.firstOrNull { info ->
            info.productId == deviceProductId || info.productModel == modelId
        }
        val available = availableProduct != null
        if (!available) {
            Logger2.logger.warnTagged(
                TAG,
                "invalid product modelId=" + modelId + " productId=" + deviceProductId
            )
        }
        return available
    }

    override fun setDevices(productIds: List<ProductInfo>) {
        Logger2.logger.debugWithTag(TAG, "saveProductWhiteList")
        this.productList.clear()
        this.productList.addAll(productIds)
        // loadProductList prefers this file on later loads, so the list outlives the process.
        val path: String = cachePath
        val json = productIds.toJson2()
        // If serialisation yields null the in-memory list is still replaced but no file is
        // written.
        if (json != null) {
            FileUtils.writeText(json, path)
        }
        this.markLoadedFromRemote()
        this.notifyListeners()
    }


    override fun addListener(listener: DeviceManager.Listener) {
        listeners.addIfAbsent(listener)
    }

    override fun removeListener(listener: DeviceManager.Listener) {
        listeners.remove(listener)
    }


    private val isLoadedFromRemote: Boolean
        get() {
            // The store is read only while the field is null; later calls use the cached value
            // until refresh or markLoadedFromRemote overwrite it.
            if (loadedFromRemote == null) {
                loadedFromRemote =
                    multiProcessSp.getBoolean(PREF_MY_DEVICE, PREF_WHITELIST_LOADED, false)
            }
            Logger2.logger.debugWithTag(TAG, "isLoadedFromRemote: $loadedFromRemote")
            return loadedFromRemote ?: false
        }

    private val cachePath: String
        get() = context.cacheDir.absolutePath + File.separator + FILE_NAME

    private fun loadProductList(): List<ProductInfo> {
        try {
            val path = cachePath
            // An existing cache file wins over the asset even if blank or unparsable, giving an
            // empty list rather than the asset contents.
            val json = if (FileUtils.exists(path)) {
                FileUtils.readText(path)
            } else {
                FileUtils.readAssetText(context, FILE_NAME)
            }
            var list: List<ProductInfo>? = null
            if (!json.isNullOrBlank()) {
                try {
                    val typeToken = object : TypeToken<List<ProductInfo>>() {}
                    val gson = GsonBuilder()
                        .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
                        .create()
                    list = gson.fromJson<List<ProductInfo>>(json, typeToken.getType())
                } catch (e: Exception) {
                    Logger2.logger.errorThrowable(e)
                }
            }
            // Blank input, a null parse result and parse errors all end as an empty list, never
            // null.
            return list ?: CollectionUtils.emptyList()
        } catch (e: Exception) {
            Logger2.logger.errorWithTag(
                TAG,
                "load product white list error:" + e.message,
                e
            )
            return CollectionUtils.emptyList()
        }
    }

    private fun notifyListeners() {
        synchronized(listeners) {
            for (listener in listeners) {
                listener.onChanged()
            }
        }
    }

    private fun markLoadedFromRemote() {
        // Only the first transition writes the store; repeated setDevices calls skip it.
        if (!isLoadedFromRemote) {
            loadedFromRemote = true
            multiProcessSp.putBoolean(PREF_MY_DEVICE, PREF_WHITELIST_LOADED, true)
            Logger2.logger.debugWithTag(TAG, "setLoadedFromRemote")
        }
    }

    companion object {
        const val TAG: String = "ProductWhiteListConfig"
        const val FILE_NAME: String = "product_white_list.json"
        private const val PREF_MY_DEVICE = "my_device"
        private const val PREF_WHITELIST_LOADED = "whitelist_loaded"
    }
}
