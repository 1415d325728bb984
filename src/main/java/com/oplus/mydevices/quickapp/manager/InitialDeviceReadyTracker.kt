/*
 * Holds a one-time readiness signal that callers can wait on with a timeout; the atomic flag lets
 * markReady complete the deferred only once.
 */
package com.oplus.mydevices.quickapp.manager

import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeoutOrNull

class InitialDeviceReadyTracker {
    private val readyDeferred = CompletableDeferred<Unit>()
    private val readyNotified = AtomicBoolean(false)

    suspend fun awaitInitialReady(timeoutMs: Long = 1000L) {
        if (readyDeferred.isCompleted) {
            return
        }
        withTimeoutOrNull(timeoutMs) { readyDeferred.await() }
        // Runs after a timeout too, so isReady then returns true and no later caller waits.
        markReady()
    }

    fun isReady(): Boolean = readyDeferred.isCompleted

    fun markReady() {
        if (readyNotified.compareAndSet(false, true)) {
            readyDeferred.complete(Unit)
        }
    }

}
