/*
 * Asks a server which cloud config codes have changed, then downloads and stores the changed ones.
 * requestUpdateConfigs hands the work to Scheduler.a; if the update URL matches the host rule, it
 * pairs each key with its local version and calls doCheckUpdate. doCheckUpdate skips codes already
 * being checked, sends the request, checks that the response covers every requested code, and
 * splits items into published and disabled. It then downloads each published item through
 * downloadConfig, which picks a storage task by item type. Every outcome reaches
 * stateListener.onConfigLoadFailed as a numeric code, and failedTypes carries download markers
 * back to doCheckUpdate.
 */
package app.core

import android.content.Context
import com.oplus.nearx.cloudconfig.bean.CheckUpdateConfigItem
import com.oplus.nearx.cloudconfig.bean.CheckUpdateConfigResponse
import com.oplus.nearx.cloudconfig.bean.UpdateConfigItem
import com.oplus.nearx.cloudconfig.datasource.DirConfig
import com.oplus.nearx.cloudconfig.datasource.task.DatabaseHandleCloudTask
import com.oplus.nearx.cloudconfig.datasource.task.FileHandleCloudTask
import com.oplus.nearx.cloudconfig.datasource.task.NetSourceDownCloudTask
import com.oplus.nearx.cloudconfig.datasource.task.PluginFileHandlerCloudTask
import com.oplus.nearx.cloudconfig.device.DeviceInfo
import com.oplus.nearx.cloudconfig.observable.Scheduler
import com.oplus.nearx.net.ICloudHttpClient
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CopyOnWriteArraySet

internal class ConfigsUpdateLogic(
    private val dirConfig: DirConfig,
    private val logger: CloudLog,
    private val stateListener: ConfigListener,
    private val httpClient: ICloudHttpClient,
    private val areaHost: AreaHost,
    private val iRetryPolicy: CloudConfigCallback,
    private val checkUpdateRequest: CloudConfigClient,
    private val signatureKey: String,
    private val iLogic: ConfigLogic
) {

    private val tag = ConfigsUpdateLogic::class.java.simpleName

    /**
     * Only removeConfigId touches this list in this class, always under lock.
     */
    private val configCodes = CopyOnWriteArrayList<String>()

    /**
     * The zero-length array serves only as a monitor for removeConfigId.
     */
    private val lock = ByteArray(0)

    /**
     * Holds the codes with a request in progress. doCheckUpdate adds them before sending and
     * removes them on both the normal and the throwing path, so a parallel call for the same code
     * is skipped instead of sent twice.
     */
    private val checkingCodes = CopyOnWriteArraySet<String?>()

    /**
     * Markers filled by downloadConfig during one downloadConfigs pass: 1 for a Wi-Fi-only item on
     * a non-Wi-Fi network or failing under Wi-Fi, 0 when the network reads "UNKNOWN" after a
     * failure. doCheckUpdate reads them to choose the argument to dirConfig.G.
     */
    private val failedTypes = CopyOnWriteArrayList<Int>()

    fun getTag() = tag


    /**
     * The contains check makes removing a code that is not in the list a no-op.
     */
    fun removeConfigId(configId: String, configVersion: Int, configType: Int) {
        synchronized(lock) {
            if (configCodes.contains(configId)) {
                configCodes.remove(configId)
            }
        }
    }

    /**
     * 向外层抛出异常，以及异常信息提示和提示数据
     */
    private fun reportConfigDeleted(
        config: UpdateConfigItem,
        requestVersion: Int
    ) {
        // Reported with code -8. removeDisabledConfigs passes the item's own version here, or -1
        // when the version is null.
        val message = "后台已删除停用配置，配置项code [${config.config_code}]，配置项Version [${requestVersion}]，请检查对应配置项是否正确！！"
        stateListener.onConfigLoadFailed(
            config.type ?: 0,
            config.config_code ?: "",
            -8,
            IllegalArgumentException(message)
        )
    }

    /**
     * downloadConfigs calls this when the local and server versions are equal, so even a skipped
     * item reaches onConfigLoadFailed, with code -5.
     */
    private fun reportConfigNoUpdate(config: UpdateConfigItem) {
        stateListener.onConfigLoadFailed(
            config.type ?: 0,
            config.config_code ?: "",
            -5,
            IllegalArgumentException("此配置项无更新!!")
        )
    }

    /**
     * Notifies iRetryPolicy once with the current time in milliseconds as a string. It then
     * reports -101 with type 0 for each requested item, because the request items carry no type.
     */
    private fun reportCheckUpdateError(config: List<CheckUpdateConfigItem>) {
        iRetryPolicy.onCheckUpdateFailed(System.currentTimeMillis().toString())
        for (item in config) {
            stateListener.onConfigLoadFailed(
                0,
                item.config_code ?: "",
                -101,
                IllegalStateException("配置项 ：${item.config_code} 请求检查更新出错.....")
            )
        }
    }

    /**
     * Logs a warning and reports -2. doCheckUpdate calls this for items with a null or
     * non-positive version; removeDisabledConfigs calls it for version -2.
     */
    private fun reportConfigUnpublished(configCode: String, configType: Int?) {
        val message = "此配置项 [${configCode}]，未发布。请检查配置后台对应配置项是否正确！！将使用业务自定义默认配置"
        logger.logWarn("DataSource", message)
        stateListener.onConfigLoadFailed(
            configType ?: 0,
            configCode,
            -2,
            IllegalArgumentException(message)
        )
    }

    /**
     * Stops at the first requested code missing from item_list, reports -11 for that code only and
     * returns false. A null or empty item_list counts as a match, so doCheckUpdate goes on to its
     * empty-list branch. Example: request [a, b], response [a] gives b reported and false.
     */
    private fun checkResponseMatch(
        configKeyList: List<CheckUpdateConfigItem>,
        serverResponse: CheckUpdateConfigResponse
    ): Boolean {
        val localIds = CopyOnWriteArrayList<String>()
        val changedConfigList = serverResponse.item_list
        if (!changedConfigList.isNullOrEmpty()) {
            changedConfigList.forEach {
                // Null response codes become empty strings, so a requested item with a null code
                // never matches and is reported.
                localIds.add(it.config_code ?: "")
            }

            configKeyList.forEach {
                if (!localIds.contains(it.config_code)) {
                    stateListener.onConfigLoadFailed(
                        0,
                        it.config_code ?: "",
                        -11,
                        IllegalStateException("response config_code:$localIds no match request config_code:${it.config_code}, response data:${serverResponse.item_list}")
                    )
                    return false
                }
            }

            return true
        } else {
            return true
        }
    }


    /**
     * 配置分发 进行下载 并且解压到对应目录
     */
    private fun downloadConfigs(ctx: Context, list: List<UpdateConfigItem>): Boolean {
        // Cleared on each pass so the markers doCheckUpdate reads come only from this batch.
        failedTypes.clear()
        var success = true
        for (config in list) {
            // A null code gives local version -1, which differs from any non-null server version,
            // so the item is downloaded.
            val localVersion = if (null != config.config_code) {
                readLocalVersion(config.config_code as String)
            } else {
                -1
            }

            // Only equal versions are skipped, so a lower server version also triggers a download.
            // Example: local 3 and server 3 gives reportConfigNoUpdate; local 3 and server 2
            // downloads. A failure does not end the loop, and the result is false if any item
            // failed.
            if (null == config.version || localVersion != config.version) {
                if (downloadConfig(ctx, config)) {
                    dirConfig.i(config)
                } else {
                    success = false
                }
            } else {
                reportConfigNoUpdate(config)
            }
        }
        return success
    }


    /**
     * Provides both the version sent in requests and the version compared in downloadConfigs.
     */
    private fun readLocalVersion(configCode: String): Int {
        return dirConfig.m(configCode)
    }


    private fun doCheckUpdate(ctx: Context, configKeyList: List<CheckUpdateConfigItem>) {
        try {
            val input = mutableListOf<CheckUpdateConfigItem>()
            // Filtering and registering share one monitor, so two threads cannot both pass the
            // contains check for the same code.
            synchronized(checkingCodes) {
                configKeyList.forEach { item ->
                    if (!checkingCodes.contains(item.config_code)) {
                        input.add(item)
                    }
                }

                if (input.isEmpty()) {
                    // Every requested code is already being checked by another call, so nothing is
                    // sent.
                    return@doCheckUpdate
                }

                checkingCodes.addAll(input.map {
                    stateListener.onConfigVersionChecking(it.config_code.toString())
                    it.config_code
                })
            }
            log("will checking $input", "Request")

            // On a request exception the codes are released before rethrowing, so later calls can
            // check them again. The outer catch then forwards the exception to
            // iLogic.onUnexpectedException.
            val responseBody = try {
                checkUpdateRequest.requestUpdateConfig(
                    areaHost.configUpdateUrl,
                    input,
                    dirConfig.t()
                )
            } catch (e: Exception) {
                synchronized(checkingCodes) {
                    checkingCodes.removeAll(input.map { it.config_code })
                }
                throw e
            }

            synchronized(checkingCodes) {
                checkingCodes.removeAll(input.map { it.config_code })
            }

            if (!checkResponseMatch(input, responseBody)) {
                return
            }

            if (responseBody.error_code == 200) {
                if (!responseBody.item_list.isNullOrEmpty()) {
                    // Downloads run only when product_max_version is non-null and at least
                    // dirConfig.F(). Otherwise the apply block falls through to the unpublished
                    // report below.
                    responseBody.product_max_version?.apply {
                        if (this >= dirConfig.F()) {
                            // This inner input shadows the request list and holds only items with
                            // a version above zero.
                            val input = filterAvailable(responseBody.item_list)
                            removeDisabledConfigs(responseBody.item_list, input)
                            if (downloadConfigs(ctx, input)) {
                                // Only a fully successful pass stores the max version, passes -1
                                // to G and signals onRetrySuccess.
                                responseBody.product_max_version?.apply { dirConfig.I(this) }
                                dirConfig.G(-1)
                                iRetryPolicy.onRetrySuccess()
                            } else {
                                // G gets 1 if any download added marker 1, otherwise 0, even when
                                // failedTypes is empty.
                                if (failedTypes.contains(1)) {
                                    dirConfig.G(1)
                                } else {
                                    dirConfig.G(0)
                                }

                                // When dirConfig.y() is 1 and dirConfig.x() is true, the retry
                                // failure callback is skipped.
                                if (dirConfig.y() == 1 && dirConfig.x()) {
                                    return@doCheckUpdate
                                }

                                iRetryPolicy.onCheckUpdateFailed(System.currentTimeMillis().toString())
                            }
                            return@doCheckUpdate
                        }
                    }
                    // Reached when product_max_version is null or below dirConfig.F().
                    log("unavailable checkUpdate Request, maxVersion is 0", "Request")

                    // Only items with a null or non-positive version are reported. Positive ones
                    // are left without any report here.
                    val notPublished = ArrayList<UpdateConfigItem>()
                    responseBody.item_list!!.forEach {
                        if (it.version == null || it.version!! <= 0) {
                            notPublished.add(it)
                        }
                    }

                    notPublished.forEach {
                        reportConfigUnpublished(it.config_code ?: "", it.type)
                    }
                } else {
                    log("config update list is empty, need not to pull new configs", "Request")
                    // An empty change list is reported as an error for every requested item, yet a
                    // positive product_max_version is still passed to dirConfig.I.
                    reportCheckUpdateError(input)
                    responseBody.product_max_version?.apply {
                        if (this > 0) {
                            dirConfig.I(this)
                        }
                    }
                }
            } else {
                log(
                    "request failed, errorCode is ${responseBody.error_code}. " +
                            "please check network , request params or server response",
                    "Request"
                )
                reportCheckUpdateError(input)
            }

        } catch (e: Exception) {
            // Catches failures from the whole flow, including exceptions rethrown from the request
            // or from downloadConfig.
            log("checkUpdateRequest failed, reason is $e", "Request")
            iLogic.onUnexpectedException(
                e.message ?: "",
                e
            )
        }
    }

    /**
     * 下载对应的配置文件到对应的目录下
     */
    private fun downloadConfig(ctx: Context, config: UpdateConfigItem): Boolean {
        // The network type string is compared with "WIFI" and "UNKNOWN" below.
        val networkType = DeviceInfo.b(ctx)
        val configStat = iLogic.createTaskStat(config)
        val tag = "Down[${config.config_code}]"
        log(
            "检查网络状态: 当前为「${if (config.download_under_wifi == 1) "仅Wifi下载" else "有网络均可下载"}」",
            tag
        )
        // A Wi-Fi-only item on another network fails before any task is built. It records marker
        // 1, passes -12 to configStat.h, and returns false without reporting an event.
        if (config.download_under_wifi == 1 && networkType != "WIFI") {
            failedTypes.add(1)
            configStat.h(-12)
            stateListener.onConfigLoadFailed(
                config.type ?: 0,
                config.config_code ?: "",
                configStat.c(),
                IllegalStateException("当前设备网络类型 [${networkType}] 与下载配置项：${config.config_code} 设置网络类型 [WIFI] 不匹配 ,请检查当前设置网络...")
            )
            return false
        }
        var t: Throwable? = null
        // The result is configStat.d() after the task chain runs. Any Throwable makes it false and
        // is kept in t.
        val success = try {
            val downConfig =
                NetSourceDownCloudTask(
                    dirConfig,
                    httpClient,
                    configStat,
                    config,
                    signatureKey,
                    iRetryPolicy.retryTime.toInt()
                ).d()
            // Invalid data is only logged here; the failure shows up through configStat.d().
            if (downConfig.isDataValid()) {
                log(
                    "配置项 [${downConfig.updateConfig?.configCode}]下载校验成功，文件目录为: ${downConfig.tempConfigFile}",
                    tag
                )
                // Type 2 goes to the file task, 1 to the database task and 3 to the plugin task.
                // Any other type is only logged.
                when (config.type) {
                    2 -> {
                        log("解压配置项[${downConfig.updateConfig?.configCode}] 并存放至文件目录", tag)
                        FileHandleCloudTask(dirConfig, downConfig, configStat).d()
                    }
                    1 -> {
                        log("解压配置项[${downConfig.updateConfig?.configCode}] 并存放至 数据库", tag)
                        DatabaseHandleCloudTask(dirConfig, downConfig, configStat).d()
                    }
                    3 -> {
                        log("解压配置项[${downConfig.updateConfig?.configCode}] 存放至插件包目录", tag)
                        PluginFileHandlerCloudTask(dirConfig, downConfig, configStat).e()
                    }
                    else -> {
                        log("未知的配置项${downConfig.updateConfig?.configCode}]，解压失败", tag)
                    }
                }
            } else {
                log("配置项 [${downConfig.updateConfig?.configCode}] 下载失败...", tag)
            }
            configStat.d()
        } catch (e: Throwable) {
            t = e
            false
        }

        // A caught Throwable goes to configStat.e. The block below runs only if that call throws:
        // it reports, records the event and rethrows, so the exception reaches doCheckUpdate's
        // outer catch.
        if (t != null) {
            try {
                configStat.e(t)
            } catch (ignore: Throwable) {
                if (!configStat.d()) {
                    stateListener.onConfigLoadFailed(
                        config.type ?: 0,
                        config.config_code ?: "",
                        configStat.c(),
                        IllegalStateException("下载失败异常配置项：${config.config_code}, 错误信息 ：message-> ${configStat.b()}")
                    )

                    val networkType = DeviceInfo.b(ctx)
                    log("cloudConfig:[${config.config_code}].... 下载失败了,当前网络状态：${networkType}", tag)
                    if (networkType == "UNKNOWN") {
                        failedTypes.add(0)
                    }
                    if (networkType == "WIFI" && config.download_under_wifi == 1) {
                        failedTypes.add(1)
                    }
                }
                configStat.i(ctx)?.run {
                    iLogic.recordCustomEvent(
                        ctx,
                        "10010",
                        "10011",
                        this
                    )
                }
                throw ignore
            }
        }
        // The failure report adds marker 0 for an "UNKNOWN" network and marker 1 for a Wi-Fi-only
        // item that failed while on Wi-Fi.
        if (!configStat.d()) {
            stateListener.onConfigLoadFailed(
                config.type ?: 0,
                config.config_code ?: "",
                configStat.c(),
                IllegalStateException("下载失败异常配置项：${config.config_code}, 错误信息 ：message-> ${configStat.b()}")
            )
            val networkType = DeviceInfo.b(ctx)
            log("cloudConfig:[${config.config_code}].... 下载失败了,当前网络状态：${networkType}", tag)
            if (networkType == "UNKNOWN") {
                failedTypes.add(0)
            }
            if (networkType == "WIFI" && config.download_under_wifi == 1) {
                failedTypes.add(1)
            }
        }
        /*
         * 事件上报
         */
        configStat.i(ctx)?.run {
            // The event is recorded on success and failure alike, whenever configStat.i returns
            // non-null.
            iLogic.recordCustomEvent(
                ctx,
                "10010",
                "10011",
                this
            )
        }
        return success
    }

    private fun log(msg: Any?, tag: String) {
        logger.logDebug(tag, msg.toString())
    }

    /**
     * Always returns true at once. The check runs inside the block given to Scheduler.a, so the
     * return value says nothing about the outcome.
     */
    fun requestUpdateConfigs(context: Context, keyList: List<String?>): Boolean {

        Scheduler.a {
            val currentHost = areaHost.configUpdateUrl
            log("正在请求更新 方法：requestUpdateConfigs  请求Host ： $currentHost   ", getTag())

            // Nothing is requested unless the current update URL matches the current rule of
            // ConfigHostRegistry.hostMatcher.
            if (ConfigHostRegistry.hostMatcher.currentRule().matches(currentHost)) {
                val filteredKeyList = ArrayList<String>()
                keyList.forEach {
                    // Null and empty keys are dropped before local versions are read.
                    if(!it.isNullOrEmpty()){
                        filteredKeyList.add(it)
                    }
                }

                doCheckUpdate(
                    context,
                    filteredKeyList.map {
                        CheckUpdateConfigItem(it, readLocalVersion(it))
                    }
                )
            }
        }

        return true
    }

    /**
     * Keeps items whose version is above zero. Example: versions [3, 0, null, -2] give [3]. The
     * non-null assertion holds because the caller checks item_list first.
     */
    private fun filterAvailable(resp: List<UpdateConfigItem>?): List<UpdateConfigItem> {
        val list = mutableListOf<UpdateConfigItem>()
        resp!!.forEach {
            val ver = it.version
            if (ver != null && ver > 0) {
                list.add(it)
            }
        }
        return list
    }

    /**
     * Works on a copy of resp minus the published items, leaving those with null or non-positive
     * versions. removeAll matches by equals on the same instances taken from resp. If input is
     * empty, the whole copy goes to dirConfig.i.
     */
    private fun removeDisabledConfigs(
        resp: List<UpdateConfigItem>?,
        input: List<UpdateConfigItem>?
    ) {
        val mutableResp = resp!!.toMutableList()
        if (input.isNullOrEmpty()) {
            dirConfig.i(mutableResp)
        } else {
            synchronized(mutableResp) {
                if (mutableResp.removeAll(input)) {
                    dirConfig.i(mutableResp)
                } else {
                    log("删除停用配置项数据 : $mutableResp 处理异常", "DataSource")
                }
            }
        }
        // Each leftover item is reported: version -2 as unpublished, anything else as deleted.
        // Example: versions [5, -2, 0] give -2 unpublished and 0 deleted with version 0.
        mutableResp.forEach {
            val ver = it.version
            if (ver != null && ver == -2) {
                reportConfigUnpublished(it.config_code ?: "", it.type ?: -1)
            } else {
                reportConfigDeleted(it, it.version ?: -1)
            }
        }
    }
}
