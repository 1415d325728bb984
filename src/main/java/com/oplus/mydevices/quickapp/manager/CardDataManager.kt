/*
 * Builds the Bundle a card widget displays, choosing a no-auth, no-device, no-bind or device-data
 * response from CardDataResponseGenerator. generateCardContent reads the available devices first,
 * which may block until InitialDeviceReadyTracker signals readiness or times out. It then checks
 * the agreement, narrows the bound IDs with filterDevicesByLimit and loads their data in one
 * blocking batch. Per-widget CardData configs and a positive agreement result are cached in this
 * instance.
 */
package com.oplus.mydevices.quickapp.manager

import android.os.Bundle
import app.core.CardBindingManager
import app.core.CardData
import app.core.CardDataFactory
import app.core.CardDeviceMapping
import app.core.CardSettingsStore
import app.core.Device
import app.core.DeviceDataProvider
import app.core.Logger2
import app.core.CardStateChecker
import com.oplus.mydevices.quickapp.utils.CardDataResponseGenerator
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.runBlocking

class CardDataManager(
    private val cardBindingManager: CardBindingManager,
    private val deviceDataProvider: DeviceDataProvider,
    private val cardProcessSpImpl: CardSettingsStore,
    private val initialDeviceReadyTracker: InitialDeviceReadyTracker,
    private val mappingHandler: CardDeviceMapping
) {
    /**
     * Keyed by widget code and never cleared here, so each widget keeps the first CardData created
     * for it.
     */
    private val paramsByWidget = ConcurrentHashMap<String, CardData>()

    /**
     * Set only to true; while null, the check runs again on the next call.
     */
    @Volatile
    private var agreementCache: Boolean? = null

    private var initialWaitStarted: Boolean = false

    fun generateCardContent(
        widgetCode: String,
        devices: List<String>? = null,
        isTemporary: Boolean = false
    ): Bundle {
        // Runs before the agreement check, so even an unauthorized request may wait for initial
        // device readiness.
        val availableDevices = getAvailableDevices()
        if (!isUserAgreementAccepted()) {
            Logger2.info(LOG_TAG, "[CardId:$widgetCode] User agreement not accepted")
            return CardDataResponseGenerator.respondNoAuth(widgetCode)
        }

        if (availableDevices.isEmpty()) {
            Logger2.info(LOG_TAG, "[CardId:$widgetCode] No devices available")
            return CardDataResponseGenerator.respondNoDevice(widgetCode, mappingHandler)
        }

        // A null or empty bound list skips data loading; isTemporary then only picks which
        // empty-state response is returned.
        if (!devices.isNullOrEmpty()) {
            val cardConfig = getOrCreateConfig(widgetCode)

            val filteredDevices = filterDevicesByLimit(widgetCode, availableDevices, devices, cardConfig)

            if (filteredDevices.isEmpty()) {
                Logger2.info(LOG_TAG, "[CardId:$widgetCode] No valid devices after filtering")
                return CardDataResponseGenerator.respondNoBind(widgetCode, mappingHandler)
            }

            // Blocks the calling thread until the batch returns; an empty result is answered like
            // having no valid devices.
            val deviceDataList = runBlocking {
                deviceDataProvider.getDeviceDataBatch(filteredDevices.map { it.myDeviceId })
            }

            if (deviceDataList.isEmpty()) {
                Logger2.info(LOG_TAG, "[CardId:$widgetCode] Failed to collect device data")
                return CardDataResponseGenerator.respondNoBind(widgetCode, mappingHandler)
            }

            return CardDataResponseGenerator.generateDeviceResponse(widgetCode, deviceDataList, cardConfig)
        }

        return if (!isTemporary) {
            Logger2.info(LOG_TAG, "[CardId:$widgetCode] Card not bound to any devices")
            CardDataResponseGenerator.respondNoBind(widgetCode, mappingHandler)
        } else {
            Logger2.info(LOG_TAG, "[CardId:$widgetCode] Temporary card not bound to any devices")
            CardDataResponseGenerator.respondNoDevice(widgetCode, mappingHandler)
        }
    }

    /**
     * Filter devices based on card's maximum allowed devices limit
     *
     * If the bound devices exceed the card's maxAllowed limit, only the first maxAllowed
     * devices (sorted by their order in bound list) will be considered.
     * The result is sorted by the order of devices in the bound list.
     *
     * @param cardId Card ID for logging
     * @param availableDevices All available devices
     * @param boundDevices IDs of devices bound to this card (in display order)
     * @param cardConfig Card configuration containing the maximum allowed devices
     * @return Filtered and sorted list of valid devices
     */
    private fun filterDevicesByLimit(
        cardId: String,
        availableDevices: List<Device>,
        boundDevices: List<String>,
        cardConfig: CardData
    ): List<Device> {
        // Example: bound [c, a, x, b], available {a, b, c}, max 2: x is dropped, take(2) gives [c,
        // a], the map is {c=0, a=1}, and the result is device c then device a. A repeated bound ID
        // counts toward the limit and keeps its last index.
        val availableSet = availableDevices.map { it.myDeviceId }.toHashSet()
        val validDeviceIds = boundDevices
            .filter { it in availableSet }

        val limitedDeviceIds = validDeviceIds.take(cardConfig.maxDeviceCount)
        val deviceOrderMap = limitedDeviceIds.withIndex().associate { (index, deviceId) ->
            deviceId to index
        }

        Logger2.info(LOG_TAG, "[CardId:$cardId] Filtered ${deviceOrderMap.size}/${boundDevices.size} devices, max allowed: ${cardConfig.maxDeviceCount}")
        
        // Sort by order in bound list
        return availableDevices
            .filter { it.myDeviceId in deviceOrderMap }
            .sortedWith(DeviceOrderComparator(deviceOrderMap))
    }
    
    /**
     * Every device passed in by filterDevicesByLimit has a map entry, so the null case of
     * compareValues never arises there.
     */
    private class DeviceOrderComparator(
        private val deviceOrderMap: Map<String, Int>
    ) : Comparator<Device> {
        override fun compare(deviceA: Device, deviceB: Device): Int {
            val orderA = deviceOrderMap[deviceA.myDeviceId]
            val orderB = deviceOrderMap[deviceB.myDeviceId]
            return compareValues(orderA, orderB)
        }
    }

    /**
     * Kotlin's getOrPut on a ConcurrentMap may run the factory twice under contention, but
     * putIfAbsent gives every caller the one stored instance.
     */
    fun getOrCreateConfig(widgetCode: String): CardData {
        return paramsByWidget.getOrPut(widgetCode) { CardDataFactory.create(widgetCode) }
    }

    private fun getAvailableDevices(): List<Device> {
        val cached = cardBindingManager.getCachedDevices()
        var devices = cached.ifEmpty { cardBindingManager.getVisibleDevices() }
        // Waits only when both lists are empty and readiness is unsignalled; the visible list is
        // then re-read and may still be empty after a timeout.
        if (devices.isEmpty() && !initialDeviceReadyTracker.isReady()) {
            if (!initialWaitStarted) {
                initialWaitStarted = true
            }
            runBlocking {
                initialDeviceReadyTracker.awaitInitialReady()
            }
            devices = cardBindingManager.getVisibleDevices()
        }
        return devices
    }

    /**
     * A false result from isStateSuppressed is not cached, so the store is checked again on each
     * call until it returns true.
     */
    private fun isUserAgreementAccepted(): Boolean {
        agreementCache?.let { return it }
        val accepted = CardStateChecker.isStateSuppressed(cardProcessSpImpl)
        if (accepted) {
            agreementCache = true
        }
        return accepted
    }

    companion object {
        private const val LOG_TAG = "CardDataManager"
    }
}
