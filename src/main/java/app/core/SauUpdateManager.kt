/*
 * Checks for and downloads an update for one fixed business code through SauClient. requestUpdate
 * initializes on first use, stores the caller's callback and starts a check. A check result of 1
 * starts a download; download status 8 reports onUpdateFinish, while status 16 or a "no update"
 * result reports onUpdateFailed. Only the most recent callback is kept, and the client is created
 * once.
 */
package app.core

import com.heytap.mydevices.common.BaseApplication

class SauUpdateManager {

    /**
     * Null until initialize runs, and calls made through it are skipped while it is null.
     */
    private var sauClient: SauClient? = null
    /**
     * Replaced on every requestUpdate, so results go to whichever caller asked last.
     */
    private var callback: UpdateCallback? = null

    private var isInitialized = false

    /**
     * 初始化 SauApi
     */
    fun initialize() {
        if (isInitialized) {
            Logger2.forest.infoWithTag(TAG, "Already initialized")
            return
        }

        sauClient = SauClient.create(BaseApplication.context, object : AbstractLibBase() {
            // 检查更新结果回调
            override fun onCheckResult(busCode: String, checkResult: Int) {
                // 1 leads straight into a download, 0 is reported to the callback as a failure,
                // and the two negative codes and any other value are only logged.
                when (checkResult) {
                    1 -> {
                        Logger2.forest.infoWithTag(TAG, "Update available for business code: $busCode")
                        startDownload()
                    }
                    0 -> {
                        Logger2.forest.infoWithTag(TAG, "No update available for business code: $busCode")
                        callback?.onUpdateFailed()
                    }
                    -32765 -> {
                        Logger2.forest.infoWithTag(TAG, "Check update failed: NO_PERMISSION_STATUS")
                    }
                    -32764 -> {
                        Logger2.forest.infoWithTag(TAG, "Check update failed: REQUEST_TIME_OUT")
                    }
                    else -> {
                        Logger2.forest.infoWithTag(TAG, "Unknown check update result: $checkResult")
                    }
                }
            }

            // 下载状态回调
            override fun onDownloadStatus(
                busCode: String,
                current: Long,
                total: Long,
                speed: Long,
                downloadStatus: Int
            ) {
                Logger2.forest.infoWithTag(TAG, "Download status for business code: $busCode is $downloadStatus")
                // 1 and 2 are progress states and are only logged, 8 and 16 end the update through
                // the callback, and every other value is only logged.
                when (downloadStatus) {
                    1 -> {
                        Logger2.forest.infoWithTag(TAG, "Download pending for business code: $busCode")
                    }
                    2 -> {
                        Logger2.forest.infoWithTag(TAG, "Download running for business code: $busCode")
                    }
                    8 -> {
                        Logger2.forest.infoWithTag(TAG, "Download successful for business code: $busCode")
                        callback?.onUpdateFinish()
                    }
                    16 -> {
                        Logger2.forest.infoWithTag(TAG, "Download failed for business code: $busCode")
                        callback?.onUpdateFailed()
                    }
                    -32765 -> {
                        Logger2.forest.infoWithTag(TAG, "Download failed: NO_PERMISSION_STATUS")
                    }
                    -32764 -> {
                        Logger2.forest.infoWithTag(TAG, "Download failed: REQUEST_TIME_OUT")
                    }
                    else -> {
                        Logger2.forest.infoWithTag(TAG, "Unknown download status: $downloadStatus")
                    }
                }
            }
        })
        // Set only after create returns, so if it throws, a later requestUpdate tries again.
        isInitialized = true
        Logger2.forest.infoWithTag(TAG, "Initialization complete")
    }

    /**
     * 请求检查更新
     */
    fun requestUpdate(callback: UpdateCallback) {
        if (!isInitialized) {
            Logger2.forest.infoWithTag(TAG, "Initializing SauApi")
            initialize()
        }
        Logger2.forest.infoWithTag(TAG, "Requesting check for business code: $BUSINESS_CODE")
        // Stored before the check starts so the result handlers above can reach it.
        this.callback = callback
        sauClient?.checkUpdate(BUSINESS_CODE, true)
    }

    /**
     * 开始下载文件。
     */
    private fun startDownload() {
        Logger2.forest.infoWithTag(TAG, "Starting download for business code: $BUSINESS_CODE")
        // Uses the same business code as the check that triggered it.
        sauClient?.download(BUSINESS_CODE, false, false, true, false)
    }

    companion object {
        private const val TAG = "SauApi"
        private const val BUSINESS_CODE = "mydevice_airpods_config" // 指定的业务代码
    }

}
