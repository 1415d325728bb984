/*
 * Asks other processes over IPC to refresh device cards. Each request goes through sendRequest on
 * the cached_cards_manage channel with an action and a string payload. loadDevices sends the
 * package names of apps whose config sets associateStart, and refreshCard sends one card id.
 */
package com.oplus.mydevices.data.source

import android.os.Bundle
import app.core.JsonUtils
import app.core.DeviceAppConfigManagerApi
import app.core.UiIpcManager
import com.oplus.mydevices.domain.entities.config.DeviceApp
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DevicesRemoteDataSource(
    private val innerIpcManager: UiIpcManager,
    private val deviceAppConfig: DeviceAppConfigManagerApi,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) {
    /**
     * 加载卡片数据
     */
    suspend fun loadDevices() {
        withContext(dispatcher) {
            // 获取需要通过IPC通信，进行远程拉取的卡片
            val needRemoteRefreshCards = deviceAppConfig.getDeviceAppList()
                .filter { it.associateStart }
                .map { it.packageName }

            // If JSON conversion returns null, the request is still sent, with an empty payload.
            val packageNames = JsonUtils.toJson(needRemoteRefreshCards) ?: ""
            sendRequest("refreshAllCard", packageNames, null)
        }
    }

    /**
     * 刷新某一个卡片
     */
    suspend fun refreshCard(cardId: String) {
        // Runs in the caller's context, because unlike loadDevices it makes no dispatcher switch.
        sendRequest("refreshCard", cardId, null)
    }

    /**
     * Ipc 消息通信
     */
    suspend fun sendRequest(action: String, payload: String, extras: Bundle?) =
        this.innerIpcManager.remoteRequest("cached_cards_manage", action, payload, extras)
}
