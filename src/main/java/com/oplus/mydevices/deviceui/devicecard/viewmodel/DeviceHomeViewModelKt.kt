/*
 * Throttles a stream of card update events. The first event in each window is sent at once, and
 * the latest event held back during the window is sent when a Timer fires. Events with structural
 * or order changes skip the throttle. A Mutex guards the state shared by the collector and the
 * Timer callback, which hops back into the flow's scope on the given dispatcher.
 */
package com.oplus.mydevices.deviceui.devicecard.viewmodel

import app.core.Logger2
import com.oplus.mydevices.domain.entities.cards.QuickCardUpdateEvent
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.Timer
import java.util.TimerTask

fun Flow<QuickCardUpdateEvent>.throttleFirstAndLastDynamic(
    getDuration: (QuickCardUpdateEvent) -> Long,
    dispatcher: CoroutineDispatcher = Dispatchers.Default
): Flow<QuickCardUpdateEvent> =
    channelFlow {
        var lastValue: QuickCardUpdateEvent? = null
        // Starting at 0 makes the first event pass, because the current time minus 0 is far larger
        // than any realistic duration.
        var lastSentTime = 0L
        var timer: Timer? = null
        val lock = Mutex()

        // Cancels a pending Timer when the upstream ends, so no trailing send is scheduled after
        // that.
        onCompletion {
            lock.withLock { timer?.cancel() }
        }.collect { lock.withLock {
            val isForce = it.hasStructuralChanges() || it.isOrderChanged
            lastValue = it
            val now = System.currentTimeMillis()
            val duration = getDuration(it)
            // Example: duration 500, last send at 1000. An event at 1200 gives 200 < 500, so a 300
            // ms timer is scheduled. An event at 1300 only replaces lastValue, and at about 1500
            // the timer sends it.
            if (now - lastSentTime >= duration || isForce) {
                lastSentTime = now
                Logger2.info("DeviceHomeViewModel", "throttle: isForce=$isForce, send first value")
                send(it)
                lastValue = null
                timer?.cancel()
                timer = null
            } else if (timer == null) {
                val remaining = duration - (now - lastSentTime)
                timer = Timer()
                timer?.schedule(object : TimerTask() {
                    override fun run() {
                        this@channelFlow.launch(dispatcher) { lock.withLock {
                            lastValue?.let { send(it) }
                            lastValue = null
                            timer?.cancel()
                            timer = null
                        } }
                    }
                }, remaining)
            }
        } }
    }
