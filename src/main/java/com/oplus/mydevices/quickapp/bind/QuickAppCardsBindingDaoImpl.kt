/*
 * Keeps bindings from a card key to a list of device ids, both in memory and in the
 * "cards_binding" shared preference store. Reads happen on the caller's thread, and every store
 * write or delete is queued on one single-thread coroutine scope, so writes run in call order.
 * find and get look in bindingCache, then tempCache, then the store, and a store hit refills
 * bindingCache. remove parks the cached list in tempCache before dropping it, so a later replace
 * can still copy that key's devices to a new key; the queued write for the new key then clears the
 * parked entry.
 */
package com.oplus.mydevices.quickapp.bind

import app.core.CardsBindingDao
import app.core.SharedPreferenceManager
import app.core.Logger2
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.heytap.mydevices.common.BaseApplication
import com.oplus.cardwidget.util.getCardType
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import java.util.concurrent.Executors

/**
 * 快应用绑定关系DAO实现类
 * 支持一个卡片对应多个设备
 *
 * 1. 使用内存缓存减少持久化存储读取
 * 2. 移除前先把数据保存到临时缓存
 * 3. 异步写入持久化存储
 * 4. 数据变化检查避免无效写入(比较新旧值差异)
 * 5. 兼容单设备和多设备格式(JSON数组)
 * 6. 替换时只有写入新卡片数据后才清除旧卡片的临时缓存
 */
internal class QuickAppCardsBindingDaoImpl : CardsBindingDao {

    private val gson = Gson()

    /**
     * 内存缓存，减少持久化存储读取
     */
    private val bindingCache = ConcurrentHashMap<String, List<String>>()

    /**
     * 临时缓存，保存移除前的绑定关系
     */
    private val tempCache = ConcurrentHashMap<String, List<String>>()

    /**
     * SupervisorJob lets one failed write leave the scope usable for later writes. One thread
     * runs the writes in the order they are made.
     */
    private val scope = CoroutineScope(SupervisorJob() + Executors.newSingleThreadExecutor().asCoroutineDispatcher())

    companion object {
        private const val TAG = "QuickAppCardsBindingDaoImpl"
    }

    /**
     * Wraps the single device in a one-element list, so the change check compares lists. For
     * example, with ["A"] cached, save(key, "A") returns early and leaves tempCache alone, while
     * with ["A","B"] cached it overwrites the entry with ["A"].
     */
    override fun save(key: String, value: String) {
        val newValue = listOf(value)
        val oldValue = bindingCache[key]

        // 检查数据是否有变化，如果没有变化则跳过更新
        if (oldValue == newValue) {
            Logger2.logger.debugWithTag(
                TAG,
                "No change for key: $key, skip update"
            )
            return
        }

        // 同步更新内存缓存
        bindingCache[key] = newValue
        Logger2.logger.debugWithTag(
            TAG,
            "Updated cache for key: $key with device: $value (old: $oldValue)"
        )

        // 数据变化后，立即强制清除该key的tempCache
        if (tempCache.containsKey(key)) {
            // Dropping the parked pre-remove list makes a later replace(key, ...) copy this new
            // value instead of the stale one.
            tempCache.remove(key)
            Logger2.logger.debugWithTag(
                TAG,
                "Cleared temp cache when saving: $key"
            )
        }

        // 异步写入数据库
        scope.launch {
            // Encoding and writing run on the writer thread after earlier queued writes, so the
            // store can lag behind bindingCache for a short time.
            val encodedValue = encodeDevices(newValue)
            SharedPreferenceManager.putString(
                context = BaseApplication.context,
                spName = "cards_binding",
                key = key,
                value = encodedValue
            )
            Logger2.logger.debugWithTag(
                TAG,
                "Async saved to database: $key"
            )
        }
    }

    /**
     * Returns the live list first, so a key saved again after remove returns its new value, not
     * the parked one. A key whose delete is still queued is served from tempCache.
     */
    override fun find(key: String): List<String>? {
        // 先从内存缓存查找
        val cachedValue = bindingCache[key]
        if (cachedValue != null) {
            Logger2.logger.debugWithTag(
                TAG,
                "Found binding in cache: $key, devices: $cachedValue"
            )
            return cachedValue
        }

        // 再从临时缓存查找
        val tempValue = tempCache[key]
        if (tempValue != null) {
            Logger2.logger.debugWithTag(
                TAG,
                "Found binding in temp cache: $key, devices: $tempValue"
            )
            return tempValue
        }

        // 最后从数据库加载
        val dbValue = SharedPreferenceManager.getStringSuspend(
            context = BaseApplication.context,
            spName = "cards_binding",
            key = key,
            defaultValue = ""
        )

        // An empty stored string means no binding, which matches the "" default, so the method
        // returns null rather than an empty list.
        return if (dbValue.isNotEmpty()) {
            val devices = parseDevices(dbValue)
            // 更新缓存
            bindingCache[key] = devices
            Logger2.logger.debugWithTag(
                TAG,
                "Loaded from database and updated cache: $key, devices: $devices"
            )
            devices
        } else {
            Logger2.logger.debugWithTag(
                TAG,
                "No binding found for key: $key"
            )
            null
        }
    }

    /**
     * 替换绑定关系：把旧key的设备列表复制到新key
     */
    override fun replace(oldKey: String, newKey: String): List<String> {
        // 优先从临时缓存获取，其次从内存缓存，最后从数据库
        var devices = tempCache[oldKey]
        // An empty list counts the same as a missing one and falls through to the next source, so
        // a parked empty list is never copied.
        if (!devices.isNullOrEmpty()) {
            Logger2.logger.debugWithTag(
                TAG,
                "Found binding in temp cache: $oldKey with devices: $devices"
            )
        } else {
            devices = bindingCache[oldKey]
            if (devices.isNullOrEmpty()) {
                val dbValue = SharedPreferenceManager.getStringSuspend(
                    context = BaseApplication.context,
                    spName = "cards_binding",
                    key = oldKey,
                    defaultValue = ""
                )
                if (dbValue.isNotEmpty()) {
                    devices = parseDevices(dbValue)
                    bindingCache[oldKey] = devices
                    Logger2.logger.debugWithTag(
                        TAG,
                        "Loaded from database and updated cache: $oldKey"
                    )
                }
            }
        }

        // Only newKey is written. The oldKey entries in bindingCache and in the store stay as they
        // were, and oldKey's tempCache entry is cleared later by the writer.
        if (devices != null && devices.isNotEmpty()) {
            val deviceList = devices.toList()
            // 更新内存缓存
            bindingCache[newKey] = deviceList

            Logger2.logger.debugWithTag(
                TAG,
                "Copied binding from $oldKey to $newKey, old card data preserved"
            )

            // 异步写入数据库
            scope.launch {
                val encodedValue = encodeDevices(deviceList)
                SharedPreferenceManager.putString(
                    context = BaseApplication.context,
                    spName = "cards_binding",
                    key = newKey,
                    value = encodedValue
                )
                Logger2.logger.debugWithTag(
                    TAG,
                    "Async saved new card binding to database: $oldKey -> $newKey"
                )

                // 成功写入新卡片数据后，清除老卡片的临时缓存
                if (tempCache.containsKey(oldKey)) {
                    tempCache.remove(oldKey)
                    Logger2.logger.debugWithTag(
                        TAG,
                        "Removed from temp cache after successful write: $oldKey"
                    )
                }
            }

            // Callers get the copied list, or emptyList() rather than null when no source had
            // devices.
            return deviceList
        }

        Logger2.logger.debugWithTag(
            TAG,
            "No binding found for oldKey: $oldKey"
        )
        return emptyList()
    }

    /**
     * 根据设备ID和卡片类型移除绑定关系
     * 对每个匹配的key调用 remove()
     */
    override fun removeByDevice(deviceId: String, cardType: Int) {
        // Scans the stored entries rather than bindingCache, so a binding whose save is still
        // queued is not seen here.
        val prefs = SharedPreferenceManager.getAll<Any>(
            context = BaseApplication.context,
            spName = "cards_binding"
        )

        // Each matching key goes through remove, so a list that is also cached for that key is
        // parked in tempCache before the store delete is queued.
        prefs.forEach { (key, value) ->
            val devices = parseDevices(value as String)
            // 检查：该key对应的设备列表中包含指定的设备ID
            if (devices.contains(deviceId) && getCardType(key) == cardType) {
                // 调用 remove() 方法移除该绑定关系
                remove(key)
            }
        }
    }

    /**
     * Behaves like the single-device save but stores the whole list. For example, ["A","B"] is
     * written as a JSON array and ["A"] as the bare string "A". An empty list is written as "[]"
     * and later read back as an empty list.
     */
    override fun save(key: String, value: List<String>) {
        val newValue = value.toList()
        val oldValue = bindingCache[key]

        // 检查数据是否有变化，如果没有变化则跳过更新
        if (oldValue == newValue) {
            Logger2.logger.debugWithTag(
                TAG,
                "No change for key: $key, skip update"
            )
            return
        }

        // 同步更新内存缓存
        bindingCache[key] = newValue
        Logger2.logger.debugWithTag(
            TAG,
            "Updated cache for key: $key with devices: $newValue (old: $oldValue)"
        )

        // 数据变化后，立即强制清除该key的tempCache
        if (tempCache.containsKey(key)) {
            tempCache.remove(key)
            Logger2.logger.debugWithTag(
                TAG,
                "Cleared temp cache when saving: $key"
            )
        }

        // 异步写入数据库
        scope.launch {
            val encodedValue = encodeDevices(newValue)
            SharedPreferenceManager.putString(
                context = BaseApplication.context,
                spName = "cards_binding",
                key = key,
                value = encodedValue
            )
            Logger2.logger.debugWithTag(
                TAG,
                "Async saved to database: $key"
            )
        }
    }

    /**
     * Returns a device only when exactly one is bound. For example, ["A"] gives "A", while
     * ["A","B"] or no binding gives null.
     */
    override fun get(key: String): String? {
        return find(key)?.singleOrNull()
    }

    /**
     * 解析设备列表
     * 兼容单设备（纯字符串）和多设备（JSON数组）两种格式
     */
    private fun parseDevices(dbValue: String): List<String> {
        // Tells the two stored formats apart by the leading bracket. For example, the value
        // ["A","B"] in JSON parses to a two-item list, and the value A becomes [A].
        return if (dbValue.startsWith("[")) {
            // JSON数组格式，解析为列表
            val type = object : TypeToken<List<String>>() {}.type
            gson.fromJson(dbValue, type)
        } else {
            // 单设备纯字符串格式，包装为列表
            listOf(dbValue)
        }
    }

    /**
     * 将设备列表编码为字符串
     * 单设备存储为纯字符串，多设备存储为JSON数组
     */
    private fun encodeDevices(devices: List<String>): String {
        // Exactly one device is stored bare. Zero devices, or two or more, go through Gson as a
        // JSON array, which parseDevices reads back by its leading bracket.
        return if (devices.size == 1) {
            // 单设备，存储为纯字符串
            devices[0]
        } else {
            // 多设备，存储为JSON数组
            gson.toJson(devices)
        }
    }

    /**
     * Only a non-empty list already in bindingCache is parked. A key that exists only in the store
     * is deleted without leaving anything in tempCache.
     */
    override fun remove(key: String) {
        // 先将数据保存到临时缓存
        val oldValue = bindingCache[key]
        if (oldValue != null && oldValue.isNotEmpty()) {
            tempCache[key] = oldValue.toList()
            Logger2.logger.debugWithTag(
                TAG,
                "Saved to temp cache before remove: $key with devices: $oldValue"
            )
        } else {
            Logger2.logger.debugWithTag(
                TAG,
                "No data in cache to save to temp cache: $key"
            )
        }

        // 从内存缓存移除
        bindingCache.remove(key)
        Logger2.logger.debugWithTag(
            TAG,
            "Removed from cache: $key"
        )

        // 异步从数据库移除
        scope.launch {
            // The delete is queued on the same writer thread, so it runs after any earlier queued
            // write for this key and cannot be overtaken by it.
            SharedPreferenceManager.remove(
                context = BaseApplication.context,
                spName = "cards_binding",
                key = key
            )
            Logger2.logger.debugWithTag(
                TAG,
                "Async removed from database: $key"
            )
        }
    }
}
