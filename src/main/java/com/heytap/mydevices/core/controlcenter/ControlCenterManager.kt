/*
 * Answers the control-centre panel's calls, each taking or returning a Bundle. The list, resume,
 * pause and count calls each rebuild the visible device list. They do this by filtering the
 * registry's devices through the hidden-device check, then hand that list to the space producer,
 * the UI process start limiter, the card service or the system settings. The only state kept
 * between calls is the last response for each space type: getPanelDeviceList feeds it into the
 * next build for that space, and release empties it. The icon and count calls answer code 0 on
 * success and 1 or 2 on failure, while the list call passes on the producer's own code.
 */
package com.heytap.mydevices.core.controlcenter

import android.content.Context
import android.os.Bundle
import android.provider.Settings
import app.core.CardModelConfig
import app.core.LanguageUsecase
import app.core.CardsService
import app.core.ControlCenterManagerApi
import app.core.Device
import app.core.DeviceFlagStore
import app.core.DeviceIconConverterApi
import app.core.DeviceManager
import app.core.DeviceRegistry
import app.core.DeviceVisibilityManager
import app.core.Logger2
import app.core.ResultFactory
import app.core.UIProcessStartLimiterApi
import com.heytap.mydevices.common.utils.NetworkMonitorWrapper
import com.heytap.mydevices.core.controlcenter.producer.devicespace.DeviceSpaceFactory
import com.oplus.mydevices.domain.entities.response.BaseResponse
import java.util.concurrent.ConcurrentHashMap

/**
 * The control centre's device panel (DeviceCenterProvider's call methods): the panel's device list
 * built by the space producer that the panel asks for, the devices' icons, the panel's resume and
 * pause passed on to the cards and the card process, and the device count written to the
 * settings.
 */
class ControlCenterManager(
    private val context: Context,
    private val devicesManagerUsecase: DeviceRegistry,
    private val settingsUsecase: DeviceVisibilityManager,
    private val languageUsecase: LanguageUsecase,
    private val productManager: DeviceManager,
    private val cardModelConfig: CardModelConfig,
    private val uiProcessStartLimiter: UIProcessStartLimiterApi,
    private val cardsService: CardsService,
    private val errorStateChecker: DeviceFlagStore,
    private val iconConverter: DeviceIconConverterApi
) : ControlCenterManagerApi {

    /** The last response of each space, which a stable request keeps the device set of. */
    private val lastResponses = ConcurrentHashMap<Int, BaseResponse<*>>()

    /**
     * Only logs; nothing is set up here, so the panel calls do not depend on create having run.
     */
    override fun create() {
        Logger2.i(TAG, "create")
    }

    /**
     * Dropping the stored responses makes the next list request for each space start from a fresh
     * BaseResponse(0) instead of the previous result.
     */
    override fun release() {
        Logger2.i(TAG, "release")
        lastResponses.clear()
    }

    /**
     * A missing request type or space type in the extras defaults to 1. The producer gets the
     * space's previous response, or BaseResponse(0) when none is stored; its new response then
     * replaces the stored one and is unpacked into a result bundle. Example: two calls with
     * spaceType 2 pass the first call's response into the second, while a call with spaceType 1 in
     * between neither reads nor changes it.
     */
    override fun getPanelDeviceList(extras: Bundle): Bundle {
        val requestType = extras.getInt(KEY_DATA_REQUEST_TYPE, 1)
        val spaceType = extras.getInt(KEY_SPACE_TYPE, 1)
        val isNetworkConnected = NetworkMonitorWrapper.isNetworkAvailable(context)
        val devices = getVisibleDevices()
        Logger2.i(TAG, "getPanelDeviceList: type=$requestType, space=$spaceType, devices=${devices.size}")
        val response = DeviceSpaceFactory.getSpace(spaceType).buildResponse(
            requestType,
            isNetworkConnected,
            devices,
            lastResponses[spaceType] ?: BaseResponse<Any>(0)
        )
        // Stored after every build whatever its code, so even a failed response is what the next
        // request for this space receives.
        lastResponses[spaceType] = response
        return ResultFactory.create(response.code, response.msg, response.data)
    }

    /**
     * Answers code 2 for a missing or blank device id, code 1 when the registry has no device with
     * that id, and otherwise code 0 with the converter's icon URI as data. The lookup searches the
     * whole registry, so a device hidden from the panel still gets its icon.
     */
    override fun getDeviceIcon(extras: Bundle): Bundle {
        val deviceId = extras.getString(KEY_DEVICE_ID)
        if (deviceId.isNullOrBlank()) {
            return ResultFactory.create(2)
        }
        val device = devicesManagerUsecase.findByDeviceId(deviceId) ?: return ResultFactory.create(1)
        return ResultFactory.create(0, data = iconConverter.getIconUri(device))
    }

    override fun resumePanel(extras: Bundle): Bundle {
        val devices = getVisibleDevices()
        uiProcessStartLimiter.notifyHostShowEvent(extras, devices)
        // The host defaults to "3" when the extras carry none. The card service gets the visible
        // ids in the registry's order together with their count.
        cardsService.resumeCards(devices.map { it.myDeviceId }, devices.size, extras.getString(KEY_HOST, "3"))
        return ResultFactory.create(0)
    }

    override fun pausePanel(extras: Bundle): Bundle {
        val devices = getVisibleDevices()
        uiProcessStartLimiter.notifyHostHideEvent(extras, devices)
        // The hidden panel leaves none of its cards visible.
        cardsService.pauseCards(devices.map { it.myDeviceId }, 0)
        return ResultFactory.create(0)
    }

    /**
     * Writes how many devices the panel would show, which is 0 when all are hidden.
     * Settings.System.putInt throws SecurityException when the app may not write system settings;
     * that case answers code 1, and any other exception reaches the caller.
     */
    override fun writeDevicesNumToSettings(): Bundle {
        val count = getVisibleDevices().size
        return try {
            Settings.System.putInt(context.contentResolver, SETTINGS_DEVICES_NUM, count)
            Logger2.i(TAG, "writeDevicesNumToSettings: $count")
            ResultFactory.create(0)
        } catch (e: SecurityException) {
            Logger2.e(TAG, "writeDevicesNumToSettings failed: ${e.message}")
            ResultFactory.create(1)
        }
    }

    /** The devices the panel may show: those the core holds that the user has not hidden. */
    private fun getVisibleDevices(): List<Device> =
        devicesManagerUsecase.getDevices().filter { !settingsUsecase.isHidden(it.myDeviceId) }

    /**
     * Bundle keys read from the callers' extras, plus the name of the system setting that receives
     * the device count.
     */
    companion object {
        private const val TAG = "ControlCenterManager"
        private const val KEY_DATA_REQUEST_TYPE = "dataRequestType"
        private const val KEY_SPACE_TYPE = "spaceType"
        private const val KEY_DEVICE_ID = "deviceId"
        private const val KEY_HOST = "host"
        private const val SETTINGS_DEVICES_NUM = "my_devices_num"
    }
}
