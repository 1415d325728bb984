/*
 * Runs on the init executor after initHeyCenter has queued it. It builds the CloudConfigCtrl, then
 * hands it to each enabled part in turn: config updates, the trace store, the network detector,
 * retry logic and GSLB logic. Finally it optionally starts exception collection. Most of these
 * steps assume the controller is non-null, so a non-blank cloudProductId is required whenever they
 * are enabled.
 */
package app.core

import com.heytap.nearx.http.detector.NetworkDetectorManager
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import com.heytap.nearx.taphttp.statitics.TrackException
import com.heytap.okhttp.TraceSettingCache
import com.heytap.okhttp.extension.gslbconfig.GslbLogicCache
import com.heytap.okhttp.extension.retry.RetryLogic
import com.heytap.okhttp.extension.retry.RetryLogicCache
import com.heytap.okhttp.extension.util.HttpDetector

class PostInitTask(
    val uu: SessionCacheConfig,
    val center: HeyCenter,
    val configUpdater: ConfigUpdater,
    val logger: AppLogger
) : Runnable {

    override fun run() {
        // The result is null for a blank cloudProductId, and each !! below then throws on this
        // executor thread.
        val cloudConfigCtrl = HeyCenterInitializer.createCloudConfigCtrl(center, uu)
        // Updating here completes the registerCenter step done earlier in initHeyCenter for the
        // same configUpdater.
        if (uu.configSource.isEnabled()) {
            configUpdater.update(
                cloudConfigCtrl!!, center, uu.cloudProductId
            )
        }
        if (uu.traceSource.isEnabled()) {
            // The store is looked up by product id, the same key initHeyCenter used for its
            // TraceStoreHolder, and is then given the controller.
            TraceSettingCache.obtainStore(
                uu.cloudProductId, logger
            ).g(cloudConfigCtrl!!)
        }

        val enableNetDetect = uu.enableNetDetect
        if (enableNetDetect) {
            // Any failure while creating the detector, including a null controller, is swallowed,
            // so network detection is simply left unset.
            try {
                val networkDetectorManager = HttpDetector
                    .getOrCreateManager(
                        uu.context,
                        uu.cloudProductId,
                        cloudConfigCtrl!!
                    )
                center.o(
                    NetworkDetectorManager::class.java,
                    networkDetectorManager
                )
            } catch (th: Throwable) {
            }
        }

        // The retry logic is bound on the center before it receives the controller.
        if (!uu.cloudProductId.isBlank()) {
            val retryLogic = RetryLogicCache.getOrCreate(
                uu.cloudProductId,
            )
            center.o(
                RetryLogic::class.java,
                retryLogic
            )
            retryLogic.setCloudConfigCtrl(cloudConfigCtrl!!)
        }

        if (!uu.cloudProductId.isBlank()) {
            val gslbLogic = GslbLogicCache.getLogic(
                uu.cloudProductId,
            )
            gslbLogic.setCloudConfigCtrl(cloudConfigCtrl!!, center)
        }

        val enableCollector = uu.enableCollector
        // Exception collection uses HttpStatHelper.DEFAULT_PRODUCT_ID rather than the session's
        // cloudProductId.
        if (enableCollector) {
            TrackException.c.b(
                uu.context,
                HttpStatHelper.DEFAULT_PRODUCT_ID
            )
        }
    }
}
