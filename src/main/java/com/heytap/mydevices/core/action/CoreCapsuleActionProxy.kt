/*
 * Implements CapsuleAction by picking, on every call, either a seedling-card action or the plain
 * IPC CoreCapsuleAction, each created lazily once and then reused. Before update and show it
 * decodes the capsule JSON into CapsuleInfo only to report a statistics event with the phone's
 * market name, device type and capsule type. It then forwards the original JSON string unchanged.
 * showConnectedCapsule builds a CONNECTED capsule from a Device and goes through showCapsule, so
 * it gets the same statistics and routing.
 */
package com.heytap.mydevices.core.action

import app.core.AddressMasker
import app.core.AppDispatchers
import app.core.AppLogger
import app.core.CapsuleAction
import app.core.CarStatusParser
import app.core.CoreSeedlingAction
import app.core.Device
import app.core.JsonUtils
import app.core.StringRes
import app.core.UiIpcManager
import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import com.heytap.mydevices.common.BaseApplication
import com.heytap.mydevices.common.utils.DevicePropUtils
import com.heytap.mydevices.core.seedling.SeedlingCardHelper
import com.heytap.mydevices.statistics.Statistics
import com.heytap.mydevices.statistics.bean.CapsuleBean
import com.heytap.mydevices.statistics.ports.CapsuleStatistics
import com.oplus.mydevices.domain.entities.linkage.CapsuleInfo
import com.oplus.mydevices.domain.entities.linkage.CapsuleType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Takes the helper both for deciding seedling support and for building the seedling action.
 */
class CoreCapsuleActionProxy(
    private val uiIpcManager: UiIpcManager,
    private val seedlingCardHelper: SeedlingCardHelper,
) : CapsuleAction {

    companion object {
        private const val TAG = "CoreCapsuleActionProxy"
    }

    /**
     * Created on first use; the headset fallback in showCapsule can create it even when seedling
     * cards are selected.
     */
    private val coreCapsuleActionLazy = lazy {
        CoreCapsuleAction(uiIpcManager)
    }
    val coreCapsuleAction by coreCapsuleActionLazy

    private val coreSeedlingActionLazy = lazy {
        CoreSeedlingAction(seedlingCardHelper)
    }
    private val coreSeedlingAction by coreSeedlingActionLazy

    /**
     * May be null, so the statistics calls below are skipped when no API is returned.
     */
    private val capsuleStatistics = Statistics.createApi(CapsuleStatistics::class.java)

    override suspend fun updateCapsule(capsuleJson: String?) {
        // A null JSON stops here; a blank one skips statistics but is still forwarded.
        if (capsuleJson == null) {
            AppLogger.w(TAG, "capsuleJson is null")
            return
        }
        AppLogger.d(TAG, "updateCapsule, capsuleJson: ${AddressMasker.mask(capsuleJson)}")

        var capsuleInfo: CapsuleInfo? = null
        if (capsuleJson.isNotBlank()) {
            try {
                val type = UpdateCapsuleInfoType().type
                capsuleInfo = GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
                    .fromJson<CapsuleInfo>(capsuleJson, type)
            } catch (e: Exception) {
                // A decode failure only skips the statistics event; forwarding below still
                // happens.
                AppLogger.e(e)
            }
        }

        capsuleInfo?.let { info ->
            val capsuleBean = CapsuleBean(
                deviceName = DevicePropUtils.getMarketName(),
                deviceType = DevicePropUtils.getDeviceType().typeName,
                capsuleType = info.capsuleType.typeName
            )
            capsuleStatistics?.updateCapsule(capsuleBean)
        }

        // The original string is forwarded rather than a re-serialized CapsuleInfo, so fields
        // CapsuleInfo does not declare are kept.
        selectAction().updateCapsule(capsuleJson)
    }

    override suspend fun showConnectedCapsule(device: Device) {
        AppLogger.d(TAG, "showConnectedCapsule")

        // Takes the id, MAC, picture, name, product id and batteries from the device, with a
        // localized connected label as subtitle.
        val capsuleJson = JsonUtils.toJson(
            CapsuleInfo(
                deviceId = device.myDeviceId,
                videoUri = null,
                mac = device.macAddress,
                iconUri = device.devicePictureUrl,
                title = device.deviceName,
                subTitle = BaseApplication.getStringRes(StringRes.connectedCapsuleLabel),
                capsuleType = CapsuleType.CONNECTED,
                deviceModel = CarStatusParser.getProductId(device),
                batteryInfoList = device.batteryList,
                2,
            )
        )

        showCapsule(capsuleJson)
    }

    override suspend fun showCapsule(capsuleJson: String?, callback: ((String, Int, Boolean) -> Unit)?) {
        if (capsuleJson == null) {
            AppLogger.w(TAG, "capsuleJson is null")
            return
        }
        AppLogger.d(TAG, "showCapsule, capsuleJson: ${AddressMasker.mask(capsuleJson)}")

        var capsuleInfo: CapsuleInfo? = null
        if (capsuleJson.isNotBlank()) {
            try {
                val type = ShowCapsuleInfoType().type
                capsuleInfo = GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
                    .fromJson<CapsuleInfo>(capsuleJson, type)
            } catch (e: Exception) {
                AppLogger.e(e)
            }
        }

        capsuleInfo?.let { info ->
            val capsuleBean = CapsuleBean(
                deviceName = DevicePropUtils.getMarketName(),
                deviceType = DevicePropUtils.getDeviceType().typeName,
                capsuleType = info.capsuleType.typeName
            )
            capsuleStatistics?.showCapsule(capsuleBean)
        }

        // Logs every result the selected action reports through this callback.
        selectAction().showCapsule(capsuleJson) { intent, flag, isSuccess ->
            AppLogger.i(TAG, "showCapsule callback: intent: $intent, flag: $flag, isSuccess: $isSuccess")
            // A failed headset connection capsule is shown again through the plain capsule action
            if (intent == "pantanal.intent.business.app.system.HEADSET_CONNECTION" && !isSuccess) {
                // A fresh scope on the background dispatcher is not tied to the caller. The retry
                // therefore outlives showCapsule and bypasses statistics and selectAction, yet it
                // still needs overlay permission.
                CoroutineScope(AppDispatchers.background()).launch {
                    coreCapsuleAction.showCapsule(capsuleJson)
                }
            }
        }
    }

    override suspend fun hideCapsule() {
        // Hiding reports no statistics event.
        selectAction().hideCapsule()
    }

    override suspend fun isCapsuleShow(): Boolean {
        AppLogger.d(TAG, "isCapsuleShow")
        return selectAction().isCapsuleShow()
    }

    // Seedling cards are used when supported, otherwise the plain capsule
    private fun selectAction(): CapsuleAction {
        AppLogger.d(TAG, "getRealShowAction")
        // Checked on every call, so if seedling support changes between calls, show and hide can
        // go to different actions.
        return if (seedlingCardHelper.isSupportSeedling()) {
            coreSeedlingAction
        } else {
            coreCapsuleAction
        }
    }
}
