/*
 * Watches the QuickCardDeviceApi update flow while any card is active and turns device updates
 * into card refresh notifications. onObservingStateChanged starts or cancels a single collector
 * job in workScope, and each event with affected IDs goes to handleDeviceUpdates. That method
 * ignores updates until InitialDeviceReadyTracker is marked ready, then stores the current device
 * list in the binding manager and notifies the cards mapped to the changed devices, plus cards
 * taken from the mapping's no-bind or no-device sets. notifyAllVisibleCards is a separate path
 * that notifies every mapped card at once.
 */
package com.oplus.mydevices.quickapp.manager.impl

import app.core.CardBindingManager
import app.core.CardDeviceMapping
import app.core.CardNotificationManager
import app.core.DeviceChangeHandlerApi
import app.core.Logger2
import app.core.QuickCardDeviceApi
import com.oplus.mydevices.quickapp.manager.InitialDeviceReadyTracker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * DeviceChangeHandler
 *
 * Observes device changes and notifies related cards to update.
 */
class DeviceChangeHandler(
    private val quickCardDeviceManager: QuickCardDeviceApi,
    private val cardNotificationManager: CardNotificationManager,
    private val mappingHandler: CardDeviceMapping,
    private val cardBindingManager: CardBindingManager,
    private val initialDeviceReadyTracker: InitialDeviceReadyTracker,
    private val workScope: CoroutineScope,
) : DeviceChangeHandlerApi {
    companion object {
        private const val TAG = "DeviceChangeHandler"
    }

    /**
     * Null whenever observation is stopped; each start after a stop launches a fresh job.
     */
    private var observeJob: Job? = null

    /**
     * Notify all visible cards
     */
    override fun notifyAllVisibleCards() {
        Logger2.infoWithTag(TAG, "notifyAllVisibleCards")
        val visibleCardIds = mappingHandler.getMappedCardIds()
        if (visibleCardIds.isNotEmpty()) {
            Logger2.debugWithTag(TAG, "Notify all visible cards, card count: ${visibleCardIds.size}")
            cardNotificationManager.notifyCards(visibleCardIds.toList())
        } else {
            Logger2.debugWithTag(TAG, "No visible cards to notify")
        }
    }

    /**
     * Update observing state based on active card status
     */
    override fun onObservingStateChanged(hasActiveCards: Boolean) {
        if (hasActiveCards) {
            startObserving()
        } else {
            stopObserving()
        }
        Logger2.debugWithTag(TAG, "Observing state updated - hasActiveCards: $hasActiveCards")
    }

    /**
     * The caller passes visibleDevices.isEmpty(), so the no-bind cards are taken when no devices
     * are visible and the no-device cards are taken otherwise.
     */
    private fun selectVisibleCardIds(isDisplayCards: Boolean): Set<String> {
        return if (isDisplayCards) {
            mappingHandler.takeNoBindCards()
        } else {
            mappingHandler.takeNoDeviceCards()
        }
    }

    /**
     * Handle device updates, notify related cards
     */
    private fun handleDeviceUpdates(deviceIds: List<String>) {
        // The first update reaching here only marks the tracker ready and notifies nothing; only
        // later updates refresh cards.
        if (!initialDeviceReadyTracker.isReady()) {
            initialDeviceReadyTracker.markReady()
            return
        }

        // Collecting into a set removes duplicates; for example, devices D1 and D2 both mapped to
        // card A yield {A}, so A is notified once.
        val relatedCardIds = deviceIds.flatMap { deviceId -> mappingHandler.getCardsForDevice(deviceId) }.toSet()

        val visibleDevices = quickCardDeviceManager.allDevices
        // The fresh device list is stored before notifyCards is called below.
        cardBindingManager.setVisibleDevices(visibleDevices)
        val cardIds =
            relatedCardIds + selectVisibleCardIds(visibleDevices.isEmpty())

        if (cardIds.isNotEmpty()) {
            cardNotificationManager.notifyCards(cardIds.toList())
        }
    }

    /**
     * Start observing device changes via QuickCardDeviceApi
     */
    private fun startObserving() {
        // A start while the collector is still active returns at once, so at most one collector
        // runs.
        if (observeJob?.isActive == true) {
            return
        }

        Logger2.infoWithTag(TAG, "Start observing device changes")
        observeJob =
            workScope.launch {
                quickCardDeviceManager.updateEventFlow
                    .collect { event ->
                        val allDeviceIds = event.getAllAffectedIds()
                        // Events with no affected IDs are dropped here and therefore do not mark
                        // the tracker ready either.
                        if (allDeviceIds.isNotEmpty()) {
                            Logger2.debugWithTag(TAG, "Devices update detected in QuickCard flow: $allDeviceIds")
                            handleDeviceUpdates(allDeviceIds)
                        }
                    }
            }
    }

    /**
     * Stop observing device changes
     */
    private fun stopObserving() {
        Logger2.infoWithTag(TAG, "Stop observing device changes")
        // Cancelling ends the collection, and clearing the field lets the next startObserving pass
        // its active check and launch again.
        observeJob?.cancel()
        observeJob = null
    }
}
