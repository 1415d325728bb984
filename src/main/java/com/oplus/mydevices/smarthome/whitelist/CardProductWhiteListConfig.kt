/*
 * Extends the product whitelist config so that each change to the whitelisted product list is also
 * announced over the UI IPC manager. setDevices first lets the parent handle the list. Only after
 * that call returns does it launch a request with an event name, a change type and no payload, so
 * other parts of the app learn the whitelist changed.
 */
package com.oplus.mydevices.smarthome.whitelist

import android.content.Context
import app.core.CardSettingsStore
import app.core.DeviceAppConfigManagerApi
import app.core.UiIpcManager
import com.heytap.mydevices.core.persist.ProductWhiteListConfig
import com.oplus.mydevices.domain.entities.model.ProductInfo
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 产品白名单配置
 */
class CardProductWhiteListConfig(
    context: Context,
    private val innerIpcManager: UiIpcManager,
    private val deviceAppConfigManager: DeviceAppConfigManagerApi,
    private val multiProcessSp: CardSettingsStore,
    private val ioDispatcher: CoroutineDispatcher
) : ProductWhiteListConfig(context, deviceAppConfigManager, multiProcessSp, ioDispatcher) {

    override fun setDevices(productIds: List<ProductInfo>) {
        super.setDevices(productIds)
        // A new scope is built per call and the request is not awaited, so setDevices returns
        // without waiting for the IPC request to run.
        CoroutineScope(ioDispatcher).launch {
            innerIpcManager.remoteRequest("smart_home_sdk_event", "product_white_list_change", "", null)
        }
    }
}
