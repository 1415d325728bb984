/*
 * Holds the app context and product id, and reads the package name and version code once each, on
 * first use. trackEvent only writes the event name and its key-value pairs to the optional logger.
 */
package com.heytap.ipswitcher

import android.content.Context
import app.core.AppLogger
import app.core.StatisticCaller
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import java.util.concurrent.Executor
import java.util.concurrent.Executors

class StatHandler(
    val context: Context,
    val productId: Int = HttpStatHelper.DEFAULT_PRODUCT_ID,
    statisticCaller: StatisticCaller?,
    private val logger: AppLogger?,
    private val executor: Executor = Executors.newSingleThreadExecutor()
) {

    val packageName: String by lazy {
        context.packageName
    }
    val versionCode: Int by lazy {
        try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionCode
        } catch (e: Throwable) {
            0
        }
    }

    fun trackEvent(event: String, vararg keyValue: Pair<String, Any?>) {
        logger?.log(
            "IPv6 StatHandler",
            "event $event,value ${keyValue.toList()}"
        )
    }
}
