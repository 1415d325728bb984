/*
 * Reacts to card lifecycle callbacks by keeping the card-to-device mapping in step, pausing or
 * resuming device work through the repository, switching a process flag when the first card
 * appears or the last one goes, and reporting each event through RemoteCardEvent. Show records the
 * card's devices before counting visible cards for resumeDevices, while hide removes the mapping
 * first so per-device pause decisions see only the remaining cards. Destroy runs the whole hide
 * path, then drops the card's binding; create only reports a subscription for the devices already
 * bound. The one mutable field is a timestamp that throttles paired-device refreshes triggered by
 * shows.
 */
package com.oplus.mydevices.quickapp.manager.impl

import app.core.CardBindingManager
import app.core.CardLifecycleHandlerApi
import app.core.CardDeviceMapping
import app.core.Device
import app.core.HostCodes
import app.core.Logger2
import app.core.SmartHomeManagerApi
import app.core.ProcessManager
import app.core.PairedDeviceUsecase
import app.core.TimeUtils
import com.heytap.mydevices.common.utils.APPFeatureUtils
import com.heytap.mydevices.statistics.case_.RemoteCardEvent
import com.oplus.cardwidget.util.getCardId
import com.oplus.cardwidget.util.getCardType
import com.oplus.cardwidget.util.getHostId
import com.oplus.mydevices.domain.entities.model.CardHost
import com.oplus.mydevices.usecase.DevicesRepositoryUsecase

/**
 * CardLifecycleHandler
 *
 * Handles card lifecycle events (create/show/hide/destroy)
 */
class CardLifecycleHandler(
    private val cardBindingManager: CardBindingManager,
    private val mappingHandler: CardDeviceMapping,
    private val devicesRepositoryUsecase: DevicesRepositoryUsecase,
    private val pairedDeviceUsecase: PairedDeviceUsecase,
    private val smartHomeManager: SmartHomeManagerApi?,
    private val cardVisibilityFlags: ProcessManager?,
) : CardLifecycleHandlerApi {
    /**
     * Timestamp in milliseconds, starting at 0, checked against VISIBLE_CHECK_TIME_INTERVAL
     * through TimeUtils.isWithin in handleCardShow and rewritten only when a refresh is started.
     */
    private var lastVisibleCheckTime = 0L

    companion object {
        private const val TAG = "CardLifecycleHandler"
        /**
         * 60 * 1000L = 60000 ms, the minimum spacing between paired-device refreshes started by
         * card shows.
         */
        private const val VISIBLE_CHECK_TIME_INTERVAL = 60 * 1000L

        // Flag index of CARD_VISIBLE_COUNT_FLAG
        private const val CARD_VISIBLE_COUNT_FLAG = 4
    }

    /**
     * Handle card hide
     */
    override suspend fun handleCardHide(cardId: String, devices: List<String>) {
        Logger2.infoWithTag(TAG, "[CardId:$cardId] handleCardHide, devices: $devices")

        // Removing this card's mapping before the checks below makes hasAnyMappings,
        // countMappedCards and getCardsForDevice reflect only the cards still shown.
        mappingHandler.removeMapping(cardId)

        // Reset CARD_VISIBLE_COUNT_FLAG if no active cards remain
        if (!mappingHandler.hasAnyMappings()) {
            // With no ProcessManager supplied, the safe call leaves the flag untouched and only
            // the log line runs.
            cardVisibilityFlags?.setProcessFlag(
                CARD_VISIBLE_COUNT_FLAG,
                false,
            )
            Logger2.infoWithTag(
                TAG,
                "[CardId:$cardId] No active cards, set CARD_VISIBLE_COUNT_FLAG = false",
            )
        } else {
            Logger2.debugWithTag(
                TAG,
                "[CardId:$cardId] Still have ${mappingHandler.countMappedCards()} active cards",
            )
        }

        // A card with no devices still calls pauseDevices once with an empty list, so the
        // repository still receives the lowered visible count.
        if (devices.isEmpty()) {
            val visibleCount = mappingHandler.countMappedCards()
            Logger2.debugWithTag(
                TAG,
                "[CardId:$cardId] pauseDevices, empty device list, visibleCount: $visibleCount",
            )
            devicesRepositoryUsecase.pauseDevices(
                emptyList(),
                visibleCount,
            )
        } else {
            devices.forEach { deviceId ->
                val visibleCards = mappingHandler.getCardsForDevice(deviceId)
                // A device shared with another shown card keeps running; for example, if device D
                // is bound to cards A and B, hiding A leaves getCardsForDevice(D) = [B], so D is
                // not paused.
                if (visibleCards.isEmpty()) {
                    val visibleCount = mappingHandler.countMappedCards()
                    Logger2.debugWithTag(
                        TAG,
                        "[CardId:$cardId] pauseDevices, deviceId: $deviceId, visibleCount: $visibleCount",
                    )
                    devicesRepositoryUsecase.pauseDevices(
                        listOf(deviceId),
                        visibleCount,
                    )
                } else {
                    Logger2.debugWithTag(
                        TAG,
                        "[CardId:$cardId] device $deviceId still visible in other cards: $visibleCards, skip pause",
                    )
                }
            }
        }

        val cardType = cardId.getCardType()
        val hostId = cardId.getHostId()
        val visibleDevices =
            if (devices.isEmpty()) {
                emptyList()
            } else {
                // The reported devices come from the binding manager's visible set, limited to the
                // IDs of the hidden card; false marks the event as a hide.
                cardBindingManager.getVisibleDevices().filter { devices.contains(it.myDeviceId) }
            }
        RemoteCardEvent.displayCards(cardType, hostId, visibleDevices, false)
    }

    /**
     * Handle card show
     */
    override suspend fun handleCardShow(
        cardId: String,
        cardHost: CardHost,
        devices: List<String>,
    ) {
        Logger2.infoWithTag(TAG, "[CardId:$cardId] handleCardShow, cardHost: $cardHost, devices: $devices")

        // Sampling hasAnyMappings around updateMapping detects the change from no cards to at
        // least one, so the flag is set on that transition rather than on every show.
        val wasActiveBeforeAdd = mappingHandler.hasAnyMappings()
        mappingHandler.updateMapping(cardId, devices)
        val isActiveAfterAdd = mappingHandler.hasAnyMappings()

        // Set CARD_VISIBLE_COUNT_FLAG only for the first card shown
        if (!wasActiveBeforeAdd && isActiveAfterAdd) {
            cardVisibilityFlags?.setProcessFlag(CARD_VISIBLE_COUNT_FLAG, true)
            Logger2.infoWithTag(TAG, "[CardId:$cardId] First visible card, set CARD_VISIBLE_COUNT_FLAG = true")
        } else {
            Logger2.debugWithTag(TAG, "[CardId:$cardId] Already have active cards, skip flag setting")
        }

        val device =
            if (devices.isEmpty()) {
                emptyList()
            } else {
                // Devices are resolved from the repository here, so IDs it does not know are
                // dropped and are never resumed or reported.
                devicesRepositoryUsecase.getAllDevices().filter { devices.contains(it.myDeviceId) }
            }

        // The refresh runs only when isWithin returns false; the timestamp is stamped before the
        // suspending refresh, so shows arriving during or shortly after it skip another refresh.
        val timeOut = TimeUtils.isWithin(lastVisibleCheckTime, VISIBLE_CHECK_TIME_INTERVAL)
        if (!timeOut) {
            lastVisibleCheckTime = System.currentTimeMillis()
            refreshDevicesIfSupported()
        }

        val deviceIds = device.map { it.myDeviceId }
        val location = HostCodes.toHostCode(cardHost)
        // Counted after updateMapping, so the number includes the card being shown.
        val visibleCount = mappingHandler.countMappedCards()
        Logger2.debugWithTag(
            TAG,
            "[CardId:$cardId] resumeDevices, deviceIds: $deviceIds, visibleCount: $visibleCount, location: $location",
        )
        devicesRepositoryUsecase.resumeDevices(
            deviceIds,
            visibleCount,
            location,
        )

        // Hand the smart home devices and the location over to the card listener
        val smartHomeDevice = filterSmartHomeDevices(device)
        // Only devices with isSupportSmartHomeDevice set are passed on, and the whole step is
        // skipped when no smart home manager was supplied.
        smartHomeManager?.resumeCards(smartHomeDevice, location)

        val cardType = cardId.getCardType()
        val hostId = cardId.getHostId()
        RemoteCardEvent.displayCards(cardType, hostId, device, true)
    }

    /**
     * Handle card destroy
     */
    override suspend fun handleCardDestroy(
        cardId: String,
        devices: List<String>,
    ) {
        Logger2.infoWithTag(TAG, "[CardId:$cardId] handleCardDestroy, devices: $devices")

        // Destroy first goes through the full hide path: mapping removal, flag reset, pausing
        // unshared devices and a hide event.
        handleCardHide(cardId, devices)

        mappingHandler.removeMapping(cardId)

        // Clear all mappings if no active cards remain
        if (!mappingHandler.hasAnyMappings()) {
            Logger2.debugWithTag(TAG, "[CardId:$cardId] no active cards, clear all mappings")
            mappingHandler.clearAll()
        }

        // Clean card data (soft delete - save to temp cache)
        if (devices.isNotEmpty()) {
            Logger2.infoWithTag(TAG, "[CardId:$cardId] removeBinding (saved to temp cache)")
            // The binding is dropped only when the card was given devices; a destroy with an empty
            // list leaves any stored binding in place.
            cardBindingManager.removeBinding(cardId)
        }

        val cardType = cardId.getCardType()
        val hostId = cardId.getHostId()
        val visibleDevices =
            if (devices.isEmpty()) {
                emptyList()
            } else {
                // The filter uses the passed IDs rather than the binding removed above, so the
                // report still lists the card's visible devices.
                cardBindingManager.getVisibleDevices().filter { devices.contains(it.myDeviceId) }
            }
        // The card ID is offset by one here exactly as in handleCardCreate, so subscribe and
        // unsubscribe events carry the same value.
        RemoteCardEvent.unSubscribeCard(cardType, hostId, cardId.getCardId() + 1, visibleDevices)
    }

    /**
     * Handle card create
     */
    override suspend fun handleCardCreate(cardId: String) {
        Logger2.infoWithTag(TAG, "[CardId:$cardId] handleCardCreate")
        val cardType = cardId.getCardType()
        val hostId = cardId.getHostId()
        // A card with no bound IDs (null) reports an empty list; otherwise only devices that are
        // both bound and in the visible set are reported.
        val devices =
            cardBindingManager.getBoundDeviceIds(cardId)?.let { deviceIds ->
                cardBindingManager.getVisibleDevices().filter { deviceIds.contains(it.myDeviceId) }
            } ?: emptyList()
        RemoteCardEvent.subscribeCard(cardType, hostId, cardId.getCardId() + 1, devices)
    }

    /**
     * Keep only the devices that support smart home
     */
    internal fun filterSmartHomeDevices(deviceList: List<Device>): List<Device> {
        return deviceList.filter { it.isSupportSmartHomeDevice }
    }

    private suspend fun refreshDevicesIfSupported() {
        // When the audio switch feature is unavailable nothing is refreshed, although the caller
        // has already updated the throttle timestamp.
        if (APPFeatureUtils.isAudioSwitchAvailable) {
            pairedDeviceUsecase.refreshPairedDevices()
        }
    }
}
