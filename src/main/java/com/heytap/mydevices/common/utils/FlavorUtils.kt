/*
 * Reads the build's area, brand and device type from system properties, each once on first use,
 * and answers brand and region checks against them. Every check is a case-insensitive substring
 * match that gives false when the property is null.
 */
package com.heytap.mydevices.common.utils

import com.oplus.wrapper.os.SystemProperties

/**
 * 定制工具类
 */
object FlavorUtils {

    /**
     * 产品区域（例如，Domestic、GDPR、Export）
     */
    val areaLazy: Lazy<String?> = lazy {
        SystemProperties.get("ro.oplus.image.my_stock.type")
    }

    /**
     * 品牌信息（例如，OPPO、Realme、OnePlus）
     */
    val brandLazy: Lazy<String?> = lazy {
        SystemProperties.get("ro.oplus.image.system_ext.brand")
    }

    /**
     * 设备类型
     */
    val deviceTypeLazy: Lazy<String?> = lazy {
        SystemProperties.get("ro.oplus.image.system_ext.device_type")
    }

    fun getArea(): String? = areaLazy.value

    fun getBrand(): String? = brandLazy.value

    fun getBrandName(): String? = getBrand()

    /**
     * This is a substring match, so any brand value that contains "oneplus" counts.
     */
    fun isOnePlus(): Boolean = getBrand()?.contains("oneplus", true) == true

    fun isOppo(): Boolean = getBrand()?.contains("oppo", true) == true

    fun isRealme(): Boolean = getBrand()?.contains("realme", true) == true

    fun isDomestic(): Boolean = getArea()?.contains("domestic", true) == true

    fun isExport(): Boolean = getArea()?.contains("export", true) == true

    fun isGdpr(): Boolean = getArea()?.contains("GDPR", true) == true

    /**
     * Whether the system offers the app permission detail page (oplus.intent.action.PERMISSION_APP_DETAIL);
     * the domestic builds carry it.
     */
    fun isPermissionDetailSupported(): Boolean = isDomestic()

}
