/*
 * Sums upload and download bytes in atomic counters that a Runnable drains into rates. downSpeed
 * and upSpeed take those rates only while they are still zero or negative.
 */
package com.heytap.okhttp.extension.speed

import app.core.RateLimiter
import app.core.SpeedCallback
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicLong

internal class SpeedDetector {
    @Volatile
    var downSpeed = 0L
        private set
    @Volatile
    var upSpeed = 0L
        private set
    @Volatile
    private var upFlowRate = 0L
    @Volatile
    private var downFlowRate = 0L

    private val downFlow by lazy {
        AtomicLong(0)
    }
    private val upFlow by lazy {
        AtomicLong(0)
    }
    private val callbackExecutor by lazy {
        Executors.newScheduledThreadPool(2)
    }

    private val interval: Long
    private val manager: RateLimiter

    private val task by lazy {
        Runnable {
            // bytes per interval, scaled by 1000 / 1024
            val upSpeedTemp = upFlow.getAndSet(0).toDouble() / interval * (1000.0 / 1024)
            val downSpeedTemp = downFlow.getAndSet(0).toDouble() / interval * (1000.0 / 1024)
            // With interval 500 and 1024 bytes drained, the temp value is 1024 / 500 * 1000 / 1024
            // = 2.0, and times 1024 gives 2048 bytes per 1000 interval units.
            downFlowRate = (upSpeedTemp * 1024).toLong()
            upFlowRate = (downSpeedTemp * 1024).toLong()
            // Once these speeds are positive, the task never changes them again.
            if (downSpeed <= 0) {
                downSpeed = upFlowRate
            }
            if (upSpeed <= 0) {
                upSpeed = downFlowRate
            }
        }
    }

    constructor(callback: SpeedCallback?, interval: Long, manager: RateLimiter) {
        this.interval = interval
        this.manager = manager
    }

    fun addDownFlow(bytes: Long) {
        // getAndAdd lets concurrent callers add bytes without losing any, and the task clears the
        // total when it reads it.
        downFlow.getAndAdd(bytes)
    }

    fun addUpFlow(bytes: Long) {
        upFlow.getAndAdd(bytes)
    }

    fun isActive(): Boolean {
        return false
    }

    companion object
}
