/*
 * Relays host activity lifecycle events to the card repository, device repository, smart home
 * manager and device SDK. On resume it reads the card list, checks the smart home card count,
 * syncs paired devices if the feature allows, resumes devices and then hands smart home cards to
 * the manager. Pause and create run their work on workScope without waiting. Destroy notifies the
 * SDK before returning. Each helper reads the card list again, so one call can see several
 * snapshots.
 */
package com.oplus.mydevices.quickapp.manager.impl

import app.core.ActivityLifecycleHandlerApi
import app.core.CardDeviceMapping
import app.core.CardRepository
import app.core.Device
import app.core.SmartHomeManagerApi
import app.core.HostCodes
import app.core.Logger2
import app.core.OpDeviceSdkApi
import app.core.PairedDeviceUsecase
import com.heytap.mydevices.common.utils.APPFeatureUtils
import com.oplus.mydevices.domain.entities.device.DeviceType
import com.oplus.mydevices.domain.entities.model.CardHost
import com.oplus.mydevices.usecase.DevicesRepositoryUsecase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ActivityLifecycleHandler(
    private val devicesRepositoryUsecase: DevicesRepositoryUsecase,
    private val cardsManagerUsecase: CardRepository,
    private val opDeviceSdkProxy: OpDeviceSdkApi,
    private val smartHomeManager: SmartHomeManagerApi?,
    private val pairedDeviceUsecase: PairedDeviceUsecase,
    private val mappingHandler: CardDeviceMapping,
    private val workScope: CoroutineScope,
) : ActivityLifecycleHandlerApi {

    companion object {
        private const val LOG_TAG = "ActivityLifecycleHandler"
    }

    /**
     * Example: three cards with one smart home card. resumeDevices gets all three ids, and
     * resumeCards gets a one-card list.
     */
    override suspend fun handleResume(cardHost: CardHost) {
        Logger2.logger.debug(LOG_TAG, "handleResume: $cardHost")
        val devices = cardsManagerUsecase.getCardList()
        val devicesIds = devices.map { it.myDeviceId }
        Logger2.logger.info(LOG_TAG, "resume cards count: ${devicesIds.size}")
        observeSmartHomeCards(cardHost)
        syncPairedDevices()
        val cardHostType = HostCodes.toHostCode(cardHost)
        // visibleCardCount comes from the mapping handler's count, which need not equal
        // devicesIds.size.
        val mappingId = mappingHandler.countMappedCards()
        devicesRepositoryUsecase.resumeDevices(
            deviceIds = devicesIds,
            visibleCardCount = mappingId,
            showPosition = cardHostType,
        )

        val smartHomeDevices = filterSmartHomeDevices(devices)
        // This uses the same snapshot as resumeDevices and is saved even when empty. Nothing is
        // stored when smartHomeManager is null.
        smartHomeManager?.resumeCards(smartHomeDevices, cardHostType)
    }

    override suspend fun handlePause(cardHost: CardHost) {
        // The launched job outlives this call, so handlePause returns before pauseDevices runs and
        // sees the card list as it is then.
        workScope.launch {
            val deviceIds = cardsManagerUsecase.getCardList().map { it.myDeviceId }
            devicesRepositoryUsecase.pauseDevices(deviceIds, 0)
        }
    }

    override suspend fun handleActivityDestroy(cardHost: CardHost) {
        Logger2.logger.debug(LOG_TAG, "handleActivityDestroy: $cardHost")
        val companionDeviceIds = getCompanionDeviceIds()
        // The SDK is not called when no companion-type card exists.
        if (companionDeviceIds.isNotEmpty()) {
            opDeviceSdkProxy.notifyDeviceCenterState(false, companionDeviceIds)
        }
    }

    override suspend fun handleActivityCreate(cardHost: CardHost) {
        Logger2.logger.info(LOG_TAG, "handleActivityCreate: $cardHost")
        // Unlike destroy, the SDK notification runs later on workScope, so handleActivityCreate
        // returns before it.
        workScope.launch {
            val companionDeviceIds = getCompanionDeviceIds()
            if (companionDeviceIds.isNotEmpty()) {
                opDeviceSdkProxy.notifyDeviceCenterState(true, companionDeviceIds)
            }
        }
    }

    private fun filterSmartHomeDevices(devices: List<Device>) = devices.filter { it.isSupportSmartHomeDevice }

    /**
     * Only TV, MACBOOK, IMAC and IPHONE cards count. Example: cards of TV and any other type yield
     * just the TV id.
     */
    private fun getCompanionDeviceIds(): List<String> {
        return cardsManagerUsecase.getCardList().filter {
            it.deviceType == DeviceType.TV || it.deviceType == DeviceType.MACBOOK
                    || it.deviceType == DeviceType.IMAC || it.deviceType == DeviceType.IPHONE
        }.map { it.myDeviceId }
    }

    private fun observeSmartHomeCards(cardHost: CardHost) {
        Logger2.logger.debug(LOG_TAG, "observerSmartHomeCards $cardHost")
        val smartHomeIds = cardsManagerUsecase.getCardList().filter { it.isSupportSmartHomeDevice }
            .map { it.myDeviceId }
        // checkDeviceCount is skipped when there are no smart home cards or no manager.
        if (smartHomeIds.isNotEmpty()) {
            smartHomeManager?.checkDeviceCount(smartHomeIds.size, HostCodes.toHostCode(cardHost))
        }
    }

    private suspend fun syncPairedDevices() {
        // Paired devices are synced only while the audio switch feature flag is on.
        if (APPFeatureUtils.isAudioSwitchAvailable) {
            pairedDeviceUsecase.syncDevices()
        }
    }
}
