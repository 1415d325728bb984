/*
 * Bundles the display and environment values that decide a refresh.
 * equalsExcludeNetworkAndLocalStatus compares only the appearance fields.
 */
package com.oplus.mydevices.domain.entities.config

/**
 * desc   : 刷新相关参数
 **/
data class RefreshParam(
    var uiMode: Int, // ui模式（是否深色模式）
    var densityDpi: Int, // 屏幕密度参数
    var locale: String, // 语言环境
    var fontScale: Float, // 字体大小
    var themeColor: Int, // 主题色
    var isNetworkConnected: Boolean, // 网络是否连接
) {
    /**
     * 排除isNetworkConnected和locale比较是否相同
     */
    fun equalsExcludeNetworkAndLocalStatus(other: Any?): Boolean {
        if (this === other) return true
        // Requires the same runtime class, so an instance of another class never matches.
        if (javaClass != other?.javaClass) return false

        other as RefreshParam

        if (uiMode != other.uiMode) return false
        if (densityDpi != other.densityDpi) return false
        // Compares the floats exactly, so fontScale 1.0 and 1.0000001 count as different.
        if (fontScale != other.fontScale) return false
        if (themeColor != other.themeColor) return false

        // Locale and network state never affect the result, so two params that differ only in
        // language still match.
        return true
    }
}
