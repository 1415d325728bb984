/*
 * Supplies the app core with device and platform data: a fixed product name, the app's package
 * name, the Build brand and model, and whether the active network is connected. The package name
 * and a DUID from HeytapIDSDK are each resolved lazily on first access and then kept for the life
 * of the instance. The network check queries ConnectivityManager on every call. Failures are
 * caught and logged rather than thrown, so callers get a fallback value instead; the optional
 * logger stays silent when null.
 */
package com.heytap.connect_dns.impl

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.util.Log
import app.core.AppLogger
import app.core.DeviceProvider
import com.heytap.openid.sdk.HeytapIDSDK

/**
 * 描述：appCore里基本依赖的平台数据
 */
class DeviceInfo(
    private val context: Context,
    private var logger:  AppLogger? = null,
) : DeviceProvider {

    companion object {
        private val tag = DeviceInfo::class.java.simpleName

        private const val cmCarrier = "cm" //移动
        private const val cuCarrier = "cu" // 联通
        private const val ctCarrier = "ct" // 电信
        private const val otherCarrier = "ot" // 其他

        private const val bgpNetwork = "bgp" // 多线多网
        private const val wifiNetwork = "wifi" //WiFi
        private const val noNetwork = "none" // 无网络
        private const val unknownNetwork = "unknown" // 未知网络
        private const val wifiNetworkType = "wifi"
        private const val mobileNetworkType = "mobile"

        const val noValue = -1
        private const val failureCode = -101 // 表示失败
        private const val errorCode = -101
        private const val invalidValue = -1
        private const val stateOne = 1
        private const val stateTwo = 2
        private const val stateThree = 3
        private const val stateFour = 1
        private const val stateFive = 2
        private const val stateSix = 3
        private const val stateSeven = 4
        private const val stateEight = 5
        private const val stateNine = 6
        private const val stateTen = 7
        private const val stateEleven = 8
        private const val stateTwelve = 9
        private const val stateThirteen = 10
        private const val stateFourteen = 11
        private const val stateFifteen = 12
        private const val stateSixteen = 13
        private const val stateSeventeen = 14
        private const val stateEighteen = 15
        /**
         * These are mutable companion fields, so every DeviceInfo instance shares them, and both
         * start as "none".
         */
        var networkType = noNetwork
        var networkName = noNetwork
    }

    private val lock = Any()
    private var cachedValue: String = ""

    /**
     * Resolved only once: on any Throwable it logs and caches "0", so later reads return "0"
     * without retrying.
     */
    private val appPackageName by lazy {
        try {
            context.packageManager.getPackageInfo(context.packageName, 0).packageName
        } catch (e: Throwable) {
            Log.e(tag, "getPackageName:$e")
            "0"
        }
    }

    override val productName: String
        get() {
            return "breeno"
        }

    override val packageName: String
        get() = appPackageName

    override val brand: String
        get() = Build.BRAND

    override val model: String
        get() = Build.MODEL

    /**
     * init has to run before isSupported and getDUID. The result is null when the SDK reports no
     * support or throws, and lazy caches that null as well.
     */
    private val heyTapId by lazy {
        try {
            HeytapIDSDK.init(context)
            if (HeytapIDSDK.isSupported()) {
                HeytapIDSDK.getDUID(context)
            } else {
                null
            }
        } catch (e: Throwable) {
            logger?.error(tag, "heytap openid error", e)
            null
        }
    }

    /**
     * Returns false when there is no active NetworkInfo or when ConnectivityManager throws;
     * otherwise the result comes from the availability and connection flags.
     */
    override fun isNetworkConnected(): Boolean {
        var result = false
        try {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork: NetworkInfo? = cm.activeNetworkInfo
            if (null != activeNetwork) {
                // Both flags must be set to count the network as connected.
                return activeNetwork.isAvailable && activeNetwork.isConnected
            }
        } catch (e: Exception) {
            logger?.warn(tag, "isConnectNet", e)
        }
        return result
    }

}
