/*
 * Forwards panel show, panel hide and config-load events to the UI process over UiIpcManager, and
 * limits how often those events may cause that process to start. Show and hide events first pass
 * through shouldStartUiProcess, which reads and updates a cross-process timestamp in
 * CardSettingsStore, while the load-config event is sent with no check. Each request is sent from
 * a coroutine on ioDispatcher, so the notify methods return before the request is made.
 */
package com.heytap.mydevices.core.controlcenter

import android.content.Context
import android.os.Bundle
import app.core.AppUtils
import app.core.CardSettingsStore
import app.core.Device
import app.core.JsonUtils
import app.core.Logger2
import app.core.TimeUtils
import app.core.UIProcessStartLimiterApi
import app.core.UiIpcManager
import com.heytap.mydevices.common.utils.NetworkMonitorWrapper
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class UIProcessStartLimiter(
    private val context: Context,
    private val multiProcessSp: CardSettingsStore,
    private val uiIpcManager: UiIpcManager,
    private val ioDispatcher: CoroutineDispatcher
) : UIProcessStartLimiterApi
{

    override fun notifyHostHideEvent(params: Bundle, visibleDevices: List<Device>)
    {
        Logger2.debug(TAG, "notifyHostHideEvent")

        if(!shouldStartUiProcess(visibleDevices))
        {
            return
        }

        // Passes the caller's host value through, falling back to "3", the same value
        // notifyHostLoadConfig always sends.
        val host = params.getString("host", "3")
        val param = Bundle()
        param.putString("host", host)
        CoroutineScope(ioDispatcher).launch {
            uiIpcManager.remoteRequest(
                    "host_event",
                    "panel_state",
                    "panel_pause",
                    param
            )
        }
    }

    override fun notifyHostLoadConfig()
    {
        CoroutineScope(ioDispatcher).launch {
            Logger2.debug(TAG, "notifyHostLoadConfig")
            val param = Bundle()
            param.putString("host", "3")
            uiIpcManager.remoteRequest(
                "host_event",
                "card_state",
                "load_config",
                param
            )
        }
    }

    override fun notifyHostShowEvent(params: Bundle, visibleDevices: List<Device>)
    {
        Logger2.debug(TAG, "notifyHostShowEvent ")

        if(!shouldStartUiProcess(visibleDevices))
        {
            return
        }

        CoroutineScope(ioDispatcher).launch {

            // Only devices that support smart home are forwarded, as a JSON array of their
            // myDeviceId values under key_smarthome_device_ids.
            val hasSuperSupportdevices = visibleDevices.filter { it.isSupportSmartHomeDevice }

            val host = params.getString("host", "3")
            val param = Bundle()
            param.putString(
                "key_smarthome_device_ids",
                JsonUtils.toJson2(hasSuperSupportdevices.map { it.myDeviceId })
            )
            param.putString("host", host)
            uiIpcManager.remoteRequest(
                "host_event",
                "panel_state",
                "panel_resume",
                param
            )
        }
    }


    // Checks run in this order: no network refuses, then a visible smart-home device or an already
    // running cards process allows, and otherwise the hourly limit decides. The call has a side
    // effect, because each call allowed by that limit restarts the hour.
    fun shouldStartUiProcess(devices: List<Device>) : Boolean
    {
        if(!NetworkMonitorWrapper.isNetworkAvailable(context))
        {
            Logger2.debug(TAG, "network is disconnected")
            return false
        }

        val hasSuperSupportDevice = devices.find { it.isSupportSmartHomeDevice }

        if(hasSuperSupportDevice != null)
        {
            return true
        }

        //UI进程已存在
        if(AppUtils.isProcessRunning(context, "com.heytap.mydevices:cards"))
        {
            return true
        }

        //无超级支持设备时，按1小时间隔限制启动UI进程
        val lastStartUiProcessTime = multiProcessSp.getLong(
                "my_device_COMMON",
                "start_ui_process",
                0L
        )

        // The timestamp is written only when the interval has passed, so refused calls do not push
        // the window back; for example, a last start at 10:00 gives false at 10:30 and true at
        // 11:01, which then stores 11:01.
        if(TimeUtils.isIntervalElapsed(lastStartUiProcessTime, 60L * 60L * 1000L))
        {
            multiProcessSp.putLong(
                    "my_device_COMMON",
                    "start_ui_process",
                    System.currentTimeMillis()
            )

            return true
        }
        else
        {
            return false
        }
    }


    companion object
    {
        private const val TAG = "UIProcessStartLimiter"
    }
}
