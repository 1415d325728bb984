/*
 * Throttles two separate streams, primary and secondary. Each acquire pushes that stream's release
 * time forward, and the caller sleeps while the release time is a second or more ahead. A stream
 * is throttled only when its rate is below 1.0 or its count is positive. Both streams update their
 * release times under this one object's lock.
 */
package app.core

import android.os.SystemClock
import kotlin.math.max

class RateLimiter(
    @Volatile var secondaryRate: Double = 1.0,
    @Volatile var primaryRate: Double = 1.0,
    @Volatile var secondaryCount: Long = 0,
    @Volatile var primaryCount: Long = 0,
    @Volatile var secondaryMaxCost: Long = 1024,
    @Volatile var primaryMaxCost: Long = 1024
) {
    @Volatile
    private var primaryReleaseNanos: Long = 0

    @Volatile
    private var secondaryReleaseNanos: Long = 0

    /**
     * Double.MIN_VALUE is the smallest positive double, so this holds for any rate below 1.0 or a
     * positive count.
     */
    fun isPrimaryLimited(): Boolean = 1.0 - primaryRate > Double.MIN_VALUE || primaryCount > 0L

    fun isSecondaryLimited(): Boolean = 1.0 - secondaryRate > Double.MIN_VALUE || secondaryCount > 0L

    fun waitSecondary() {
        while (true) {
            val nanos = secondaryReleaseNanos - System.nanoTime()
            // Returns once less than a second remains, so a shorter wait is never slept. An
            // IllegalArgumentException from the sleep also ends the wait.
            if (nanos < NANOS_PER_SECOND) return
            try {
                SystemClock.sleep(nanos / NANOS_PER_MILLI)
            } catch (e: IllegalArgumentException) {
                return
            }
        }
    }

    fun waitPrimary() {
        while (true) {
            val nanos = primaryReleaseNanos - System.nanoTime()
            if (nanos < NANOS_PER_SECOND) return
            try {
                SystemClock.sleep(nanos / NANOS_PER_MILLI)
            } catch (e: IllegalArgumentException) {
                return
            }
        }
    }

    fun acquireSecondary(permits: Long, interval: Long) {
        if (!(permits > 0L && !(secondaryRate >= 1.0) || secondaryCount > 0L)) return
        // Example: count 0, rate 0.5, maxCost 1024, permits 10 and interval 1 give mps 1024 and an
        // increment of 1e9/512, about 1,953,125 ns. With count 4 and interval 2 the rate is
        // ignored, and the increment is 2e9/4 = 5e8 ns.
        val mps = if (secondaryCount > 0) secondaryCount else secondaryMaxCost.coerceAtLeast(permits)
        val increment = (interval * NANOS_PER_SECOND / (mps * if (secondaryCount > 0) 1.0 else secondaryRate)).toLong()
        synchronized(this) {
            val now = System.nanoTime()
            // A release time that is behind now by more than one increment jumps to now. Otherwise
            // it advances by the increment, so only a burst of calls pushes it far enough ahead to
            // sleep.
            secondaryReleaseNanos += max(increment, now - secondaryReleaseNanos)
        }
        while (true) {
            val nanos = secondaryReleaseNanos - System.nanoTime()
            if (nanos < NANOS_PER_SECOND) return
            try {
                SystemClock.sleep(nanos / NANOS_PER_MILLI)
            } catch (e: IllegalArgumentException) {
                return
            }
        }
    }

    fun acquirePrimary(permits: Long, interval: Long) {
        if (!(permits > 0L && !(primaryRate >= 1.0) || primaryCount > 0L)) return
        val mps = if (primaryCount > 0) primaryCount else primaryMaxCost.coerceAtLeast(permits)
        val increment = (interval * NANOS_PER_SECOND / (mps * if (primaryCount > 0) 1.0 else primaryRate)).toLong()
        synchronized(this) {
            val now = System.nanoTime()
            primaryReleaseNanos += max(increment, now - primaryReleaseNanos)
        }
        while (true) {
            val nanos = primaryReleaseNanos - System.nanoTime()
            if (nanos < NANOS_PER_SECOND) return
            try {
                SystemClock.sleep(nanos / NANOS_PER_MILLI)
            } catch (e: IllegalArgumentException) {
                return
            }
        }
    }

    companion object {
        const val NANOS_PER_SECOND: Long = 1000000000
        const val NANOS_PER_MILLI: Long = 1000000
    }
}
