/*
 * Forwards device-center UI actions to another process over IPC. Each method packs its arguments
 * into a Bundle and starts a remoteRequest on the "op_synergy_manage" channel in a new coroutine
 * scope on the injected dispatcher, so callers return without waiting for the request.
 */
package com.oplus.mydevices.opsynergy

import android.os.Bundle
import app.core.JsonUtils
import app.core.OpDeviceSdkApi
import app.core.UiIpcManager
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class OpDeviceSdkProxy constructor(
    private val innerIpcManager: UiIpcManager,
    private val defaultDispatcher: CoroutineDispatcher
) : OpDeviceSdkApi {
    override fun notifyDeviceCenterState(isShow: Boolean, deviceIds: List<String>) {
        val bundle = Bundle()
        bundle.putBoolean("key_is_show", isShow)
        // If JsonUtils.toJson returns null, the let block is skipped and no request is sent at
        // all.
        val json = JsonUtils.toJson(deviceIds)
        json?.let {
            CoroutineScope(defaultDispatcher).launch {
                innerIpcManager.remoteRequest("op_synergy_manage", "notify_home_state", it, bundle)
            }
        }
    }

    override fun toDetailPanel(deviceId: String) {
        val bundle = Bundle()
        bundle.putString("key_device_id", deviceId)
        CoroutineScope(defaultDispatcher).launch {
            // The payload argument is an empty string because the device id travels only in the
            // bundle.
            innerIpcManager.remoteRequest("op_synergy_manage", "to_detail_panel", "", bundle)
        }
    }

    override fun ctrlDevice(deviceId: String, propertyId: String, value: String) {
        val bundle = Bundle()
        bundle.putString("key_device_id", deviceId)
        bundle.putString("key_property_id", propertyId)
        bundle.putString("key_value", value)
        CoroutineScope(defaultDispatcher).launch {
            // All three control values go in the bundle, so the payload is empty here as well.
            innerIpcManager.remoteRequest("op_synergy_manage", "ctrl_device", "", bundle)
        }
    }
}
