/*
 * Runs on the executor chosen in initHeyCenter: it calls core.r() only when EmptyHolder.empty()
 * returns true, then always calls AppBootstrap.init with the session context and logger.
 */
package app.core

import android.content.SharedPreferences
import com.heytap.httpdns.HttpDnsCore
import com.heytap.httpdns.HttpDnsDao
import com.heytap.nearx.taphttp.core.HeyCenter
import java.util.concurrent.ExecutorService

class HttpDnsInitTask(
    val core: HttpDnsCore,
    val uu: SessionCacheConfig,
    val center: HeyCenter,
    val dao: HttpDnsDao,
    val preferences: SharedPreferences,
    val traceStore: TraceStoreHolder?,
    val service: ExecutorService,
    val logger: AppLogger
) : Runnable {

    override fun run() {
        if (EmptyHolder.empty()) {
            core.r()
        }
        AppBootstrap.init(uu.context, logger)
    }
}
