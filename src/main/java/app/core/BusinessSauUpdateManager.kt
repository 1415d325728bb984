/*
 * Wraps an SauClient to check for and download the update for one fixed business code, and reports
 * the outcome to a single SauUpdateListener. checkUpdate initializes lazily, stores the listener
 * and asks the client for a check. The check callback starts a download when status 1 arrives, and
 * the download callback calls onStart on status 8. Failure statuses call onStop, while unknown
 * statuses only log and leave the listener without a result. The listener field is shared state,
 * so each checkUpdate call replaces the listener that pending callbacks will reach.
 */
package app.core

import com.heytap.mydevices.common.BaseApplication

class BusinessSauUpdateManager {

    private var sauClient: SauClient? = null

    private var callback: SauUpdateListener? = null

    /**
     * Guards initialize so the client is created once; it is set only after SauClient.create
     * returns.
     */
    private var initialized = false

    fun initialize() {
        if (initialized) {
            AppLogger.log("SauApi", "Already initialized")
            return
        }

        sauClient = SauClient.create(BaseApplication.context, object : AbstractLibBase() {
            // Status 0 and the permission and timeout codes end the flow with onStop, while status
            // 1 goes on to startDownload without notifying the listener yet.
            override fun onCheckResult(busCode: String, status: Int) {
                when (status) {
                    0 -> {
                        AppLogger.log("SauApi", "No update available for business code: $busCode")
                        callback?.onStop()
                    }

                    1 -> {
                        AppLogger.log("SauApi", "Update available for business code: $busCode")
                        startDownload()
                    }

                    -32765 -> {
                        AppLogger.log("SauApi", "Check update failed: NO_PERMISSION_STATUS")
                        callback?.onStop()
                    }
                    -32764 -> {
                        AppLogger.log("SauApi", "Check update failed: REQUEST_TIME_OUT")
                        callback?.onStop()
                    }
                    else -> AppLogger.log("SauApi", "Unknown check update result: $status")
                }
            }

            override fun onDownloadStatus(busCode: String, total: Long, downloaded: Long, speed: Long, downloadStatus: Int) {
                AppLogger.log("SauApi", "Download status for business code: $busCode is $downloadStatus")
                when (downloadStatus) {
                    // Status 8 (success) calls onStart; status 16 (failure) and the permission and
                    // timeout statuses call onStop; other statuses only log.
                    8 -> {
                        AppLogger.log("SauApi", "Download successful for business code: $busCode")
                        callback?.onStart()
                    }

                    2 -> AppLogger.log("SauApi", "Download running for business code: $busCode")
                    1 -> AppLogger.log("SauApi", "Download pending for business code: $busCode")
                    16 -> {
                        AppLogger.log("SauApi", "Download failed for business code: $busCode")
                        callback?.onStop()
                    }

                    -32765 -> {
                        AppLogger.log("SauApi", "Download failed: NO_PERMISSION_STATUS")
                        callback?.onStop()
                    }
                    -32764 -> {
                        AppLogger.log("SauApi", "Download failed: REQUEST_TIME_OUT")
                        callback?.onStop()
                    }
                    else -> AppLogger.log("SauApi", "Unknown download status: $downloadStatus")
                }
            }
        })
        // If SauClient.create throws, this line is not reached, so the next checkUpdate tries to
        // initialize again.
        initialized = true
        AppLogger.log("SauApi", "Initialization complete")
    }

    fun checkUpdate(callback: SauUpdateListener) {
        if (!initialized) {
            AppLogger.log("SauApi", "Initializing SauApi")
            initialize()
        }
        val configCode = "mydevice_business_config"
        AppLogger.log("SauApi", "Requesting check for business code: $configCode")

        // Stored before the request is sent so that results from this check reach this listener.
        this.callback = callback

        sauClient?.checkUpdate(configCode, true)
    }

    fun startDownload() {
        val configCode = "mydevice_business_config"
        AppLogger.log("SauApi", "Starting download for business code: $configCode")

        // If this is called before initialize, sauClient is null and the safe call makes it a
        // no-op.
        sauClient?.download(configCode, true, true, true, false)
    }

    companion object
}
