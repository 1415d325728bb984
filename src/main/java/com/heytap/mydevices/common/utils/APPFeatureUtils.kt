/*
 * Answers device capability questions for the app from several sources: system properties, a_2
 * calls on the application content resolver, a class lookup by name, package meta-data, and OS
 * version checks. Some answers are kept in the object's own state. The home grid size is computed
 * once through a synchronized lazy. Per-key results of isAppFeatureCached stay in featureCache,
 * and the flexible-window check stores its outcome in a nullable Boolean. The camera checks go
 * through isAppFeatureOrPropEnabled, which returns true if either the a_2 lookup or an integer
 * property above zero says so, and treats an exception on either side as false.
 */
package com.heytap.mydevices.common.utils

import android.content.Context
import app.core.Logger2
import app.core.OplusVersion
import app.core.AppUtils
import com.heytap.mydevices.common.BaseApplication
import com.oplus.coreapp.appfeature.a_2
import com.oplus.wrapper.os.SystemProperties

object APPFeatureUtils {
    /**
     * Null until isFlexibleWindowSupported first runs; after that it holds the result, so later
     * reads skip the version check and the class lookup.
     */
    private var flexibleWindowSupport: Boolean? = null
    /**
     * Maps each feature key to the first result seen by isAppFeatureCached; a stored false still
     * counts as cached.
     */
    private val featureCache = HashMap<String, Boolean>()

    /**
     * 主页面行列数缓存，延迟初始化确保只计算一次。
     * 使用 SYNCHRONIZED 模式避免并发创建。
     * 默认值 (4,4)，支持动态配置，形成 (ctRow, ctColumn)。
     * 例如："4,4" → 4行4列
     */
    private val homeRowCountCache: Pair<Int, Int> by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        // 提前定义默认值，避免重复计算
        val defaultRowCount = parseRowCount("4,4") ?: (4 to 4)
        // The same text is the fallback passed to SystemProperties.get, so an unset property also
        // parses to (4,4).
        val defaultCount = "4,4"
        try {
            val value = SystemProperties.get("ro.oplus.mydevice.homerowcount", defaultCount)
            Logger2.logger.infoWithTag("APPFeatureUtils", "getHomeRowCount: Read from system property, value=$value")
            
            // 解析格式："4" 或 "5,5"
            // 如果格式不合法，返回默认值 (4, 4)
            parseRowCount(value) ?: defaultRowCount
        } catch (t: Throwable) {
            // Any Throwable from the read ends here; the lazy then keeps (4,4) for the rest of the
            // process, so a failed read is never retried.
            Logger2.logger.logWarn("APPFeatureUtils", "getHomeRowCount: Failed to read system property 'ro.oplus.mydevice.homerowcount', using default=${defaultCount}, error=${t.message}")
            defaultRowCount
        }
    }
    
    /**
     * Uses the application context's content resolver whatever context the caller passes.
     */
    @JvmStatic
    private fun getAppFeature(context: Context, feature: String, defValue: Boolean): Boolean {
        return a_2.b(context.applicationContext.contentResolver, feature, defValue)
    }

    /**
     * 解析主页面行列数。
     * 格式："4" → (4,4) 表示4行4列，"5,5" → (5,5) 表示5行5列。
     * 如果格式不合法，返回 null。
     * 
     * @param value 格式为 "4" 或 "5,5" 的字符串
     *              - "4"：单值表示行列数相同
     *              - "5,5"：表示 5行5列
     * @return Pair<Int, Int> 行列数对，范围 1-6，如果格式不合法返回 null
     */
    @JvmStatic
    private fun parseRowCount(value: String): Pair<Int, Int>? {
        // Empty text gives null at once, and the lazy then falls back to (4,4).
        if (value.isEmpty()) return null
        
        // Each part is trimmed, so " 5 , 6 " gives (5,6); "4,4,4" has three parts and falls to
        // else, giving null.
        return value.split(",").map { it.trim() }.let { parts ->
            when (parts.size) {
                1 -> {
                    // 单值：如 "4" → (4,4)
                    val count = parts[0].toIntOrNull()
                    // "7" and "0" parse as numbers but fall outside 1..6, so both give null.
                    if (count != null && count in 1..6) {
                        count to count
                    } else {
                        null
                    }
                }
                2 -> {
                    // 双值：如 "5,5" → (5,5) 表示5行5列
                    val row = parts[0].toIntOrNull()
                    val column = parts[1].toIntOrNull()
                    // Both halves must parse and lie in 1..6, so "5,x" or "5,7" gives null rather
                    // than a partial pair.
                    if (row != null && column != null 
                        && row in 1..6 
                        && column in 1..6) {
                        row to column
                    } else {
                        null
                    }
                }
                else -> null
            }
        }
    }

    /**
     * 获取主页面行列数（从系统属性读取，自带缓存），默认 "4,4"。
     * 格式：只填"4"→4行4列，填"5,5"→5行5列（支持 (1,1) 到 (6,6)）。
     * 首次调用时计算，后续直接返回缓存值，提高性能。
     * 
     * @return Pair<Int, Int>：行列数对，范围 1-6
     *         - 第一个值为 ctRow（行数）
     *         - 第二个值为 ctColumn（列数）
     */
    @JvmStatic
    fun getHomeRowCount(): Pair<Int, Int> {
        return homeRowCountCache
    }

    /**
     * 检查 app feature，带缓存机制。
     * 首次调用时查询系统，后续直接返回缓存值，提高性能。
     * 适用于不会在运行时变化的特性（如某些设备特定的能力支持）。
     * 
     * @param context Context
     * @param feature feature 名称
     * @return 特性是否开启
     */
    @JvmStatic
    fun isAppFeatureCached(context: Context, feature: String): Boolean {
        // Tests containsKey rather than the stored value, so a cached false is returned without a
        // second lookup.
        if (featureCache.containsKey(feature)) {
            return featureCache[feature] == true
        }
        // Passes true as defValue, while isAppFeatureOrPropEnabled passes false; if this call
        // throws, nothing is cached and the next call tries again.
        val result = getAppFeature(context, feature, true)
        featureCache[feature] = result
        return result
    }

    /**
     * Returns false below OS version 29 without using reflection; otherwise it returns true
     * exactly when the class loads by name. Either outcome is stored in flexibleWindowSupport.
     */
    @JvmStatic
    val isFlexibleWindowSupported: Boolean
        get() {
            if (flexibleWindowSupport != null) {
                return flexibleWindowSupport == true
            }
            if (!OplusVersion.isOsVersionAtLeast29()) {
                flexibleWindowSupport = false
                return false
            }
            return try {
                // Only the presence of the class matters; the returned Class is discarded.
                Class.forName("com.oplus.flexiblewindow.FlexibleWindowManager")
                flexibleWindowSupport = true
                true
            } catch (e: Exception) {
                Logger2.logger.logError("APPFeatureUtils", "FlexibleWindow do not exists, return false")
                flexibleWindowSupport = false
                false
            }
        }

    /**
     * True only when a_2.c returns exactly 1 for this key, with 0 as the default passed; any other
     * number gives false.
     */
    @JvmStatic
    fun isInterconnectAwSupported(context: Context): Boolean {
        return a_2.c(
            context.applicationContext.contentResolver,
            "com.oplus.interconnect.aw.support",
            0,
        ) == 1
    }

    /**
     * Both sources are read even when the first is already true, each inside its own catch.
     * Example: the lookup throws and the property is 2, so false || true gives true.
     */
    @JvmStatic
    private fun isAppFeatureOrPropEnabled(context: Context, featureKey: String, propKey: String): Boolean {
        val featSupport = try {
            a_2.b(context.applicationContext.contentResolver, featureKey, false)
        } catch (e: Exception) {
            Logger2.logger.warnWithTag("APPFeatureUtils", "read app feature failed: $featureKey", e)
            false
        }
        val sysPropSupport = try {
            // Any positive value enables the feature; 0, a negative value or an unset property
            // (read as 0) does not.
            SystemProperties.getInt(propKey, 0) > 0
        } catch (e: Exception) {
            Logger2.logger.warnWithTag("APPFeatureUtils", "read sys prop failed: $propKey", e)
            false
        }
        return featSupport || sysPropSupport
    }

    @JvmStatic
    fun isOutFlashSupported(context: Context): Boolean {
        return isAppFeatureOrPropEnabled(
            context,
            "oplus.camera.out.flash.support",
            "ro.oplus.camera.out.flash.support"
        )
    }

    /**
     * ota使用
     */
    @JvmStatic
    val isOutFlashSupportedOta: Boolean
        get() = AppUtils.getMetaBoolean(
            BaseApplication.context,
            "com.oplus.camera",
            "outflash_support_ota",
            false
        )

    @JvmStatic
    fun isMagHandleSupported(context: Context): Boolean {
        return isAppFeatureOrPropEnabled(
            context,
            "oplus.camera.mag.handle.support",
            "ro.oplus.camera.mag.handle.support"
        )
    }

    /**
     * Unlike the camera checks, there is no property fallback and no catch, so an exception from
     * a_2.b reaches the caller.
     */
    @JvmStatic
    fun isOafKeyboardConnectSupported(context: Context): Boolean {
        return a_2.b(
            context.applicationContext.contentResolver,
            "com.oplus.ipemanager.oaf_keyboard_connect",
            false,
        )
    }

    /**
     * Cached in featureCache under this key and read with the application context, so the first
     * answer holds for the process.
     */
    @JvmStatic
    fun isAudioChannelSwitchSupported(): Boolean {
        return isAppFeatureCached(
            BaseApplication.context,
            "os.dcmgmt.EAS.AudioChannelSwitch",
        )
    }

    /**
     * Both conditions must hold: the cached check and OS version 27 or later.
     */
    @JvmStatic
    val isAudioSwitchAvailable: Boolean
        get() = isAudioChannelSwitchSupported() && OplusVersion.isOsVersionAtLeast27()

    @JvmStatic
    fun isZakeCaseSupported(context: Context): Boolean {
        // Only exactly 1 enables; any other value, including an unset property read as 0, gives
        // false.
        return SystemProperties.getInt("ro.oplus.camera.case.zake.support", 0) == 1
    }
}
