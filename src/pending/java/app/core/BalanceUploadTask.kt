/*
 * Runnable that uploads pending, range and snapshot balance records for one app id. run first
 * loads the primary and backup hosts, and if both are blank it requests a config refresh and
 * stops. uploadIfReady then requires the CTA flag and the upload process and builds one payload.
 * uploadBalance posts that payload in a head/body envelope and retries once on the backup host.
 */
package app.core

import com.oplus.nearx.track.internal.remoteconfig.RemoteGlobalConfigManager
import com.oplus.nearx.track.internal.utils.TrackParseUtil

import org.json.JSONObject

class BalanceUploadTask(
    private val appId: Long,
    private val balanceEventDao: SegmentStore,
    private val remoteConfigManager: RemoteConfigSource,
    private val balanceUploadRequest: BalanceUploadRequest
) : Runnable {

    /**
     * 上传的域名
     */
    private var uploadHost: String = ""
    /**
     * Fallback host, filled in by run before each upload.
     */
    private var backUploadHost: String = ""

    fun uploadBalance(appId: Long, balanceData: JSONObject): Boolean {
        // The head part is built from the app id and the remote head config.
        val devicePro = TrackParseUtil.b.f(appId, remoteConfigManager.getHeadConfig())
        var response: TrackResponse
        val requestData = JSONObject().apply {
            put("head", devicePro)
            put("body", balanceData)
        }

        var host = uploadHost

        // A blank primary host goes straight to the backup host. Otherwise a failed primary
        // response is retried on the backup only when the backup is not blank, and the last
        // response is the one judged.
        if (uploadHost.isBlank()) {
            ContextHolder.getLogger().b(
                TAG, "appId=[$appId] " +
                        "globalDomain is not configured, " +
                        "use backUploadHost=$backUploadHost"
            )
            host = backUploadHost
            response = balanceUploadRequest.upload(host, requestData.toString())
        } else {
            response = balanceUploadRequest.upload(host, requestData.toString())
            if (!response.isSuccessful()) {
                ContextHolder.getLogger().b(
                    TAG, "appId[$appId] balance " +
                            "uploadHost=$uploadHost request error ${response.getMessage()}, " +
                            "use backUploadHost=$backUploadHost"
                )

                if (!backUploadHost.isBlank()) {
                    host = backUploadHost
                    response = balanceUploadRequest.upload(host, requestData.toString())
                }
            }
        }

        ContextHolder.getLogger().b(
            TAG,
            "appId[$appId] balance upload success\t $balanceData"
        )

        ContextHolder.getLogger().b(
            TAG,
            "appId[$appId] balance upload data:\n ${EventConverter.instance.formatJson(requestData)}"
        )

        val body = String(response.getBody(), Charsets.UTF_8)
        val responseContent = "code=[${response.getCode()}], " +
                "msg=[${response.getMessage()}], " +
                "body=[$body], " +
                "uploadHost = [$host]"
        var isUploadBalanceDataSuccess = false

        // Success needs a successful transport response and a body whose JSON code field is 200. A
        // body that is not a JSON object throws and is logged, which leaves false, and a missing
        // code reads as 0.
        try {
            isUploadBalanceDataSuccess =
                (response.isSuccessful()
                        && JsonWrapper.fromJson(body).optInt("code") == 200)
        } catch (e: Exception) {
            ContextHolder.getLogger().d(TAG, ContextHolder.getStackTraceString(e))
        }

        ContextHolder.getLogger().b(
            TAG, "appId[$appId] " +
                    "balance data upload success:$isUploadBalanceDataSuccess    " +
                    "responseContent:$responseContent"
        )

        return isUploadBalanceDataSuccess
    }

    fun uploadIfReady() {
        if (!AppContext.instance.isCtaOpen()) {
            ContextHolder.getLogger().b(TAG, "appId[$appId] isCtaOpen(): false")
            return
        }

        if (!AppContext.instance.isUploadProcess()) {
            ContextHolder.getLogger().b(TAG, "upload: appId[$appId] current process isn't upload process")
            return
        }

        val pendingEvents = balanceEventDao.getPending()
        val rangesEvents = balanceEventDao.getRanges()
        val snapshotEvents = balanceEventDao.getSnapshot()
        // Upload is skipped only when all three lists are null or empty; one non-empty list is
        // enough to send.
        if (pendingEvents.isNullOrEmpty() && rangesEvents.isNullOrEmpty() && snapshotEvents.isNullOrEmpty()) {
            ContextHolder.getLogger().d(TAG, "appId[$appId] balance data is null, don't upload")
            return
        }

        val balanceData = BalanceDataBuilder.instance.build(pendingEvents, rangesEvents, snapshotEvents)
        if (uploadBalance(appId, balanceData)) {
            // 清空
            balanceEventDao.setPending(pendingEvents)
            balanceEventDao.setPending(rangesEvents)
            balanceEventDao.setPending(snapshotEvents)

            ContextHolder.getLogger().b(
                TAG,
                "appId[$appId] balance upload&&clear success\t $balanceData"
            )
        }
    }

    override fun run() {
        /**
         * 上传的域名
         */
        uploadHost = remoteConfigManager.getBalanceUploadHost()
        backUploadHost = RemoteGlobalConfigManager.h.d()

        // With neither host configured, a config refresh is requested and nothing is uploaded this
        // round.
        if (uploadHost.isBlank() && backUploadHost.isBlank()) {
            // 刷新一下配置
            remoteConfigManager.checkUpdate()
            ContextHolder.getLogger().d(
                TAG, "appId[$appId] " +
                        "uploadHost and backUploadHost is blank"
            )
            return
        }

        uploadIfReady()
    }

    companion object {
        private const val TAG = "TrackBalance"
    }
}
