package app.core

/**
 * Elapsed-time checks against the wall clock, and ids for one-off tasks.
 */
object TimeUtils {

    /** True while less than [intervalMillis] has passed since [timestamp]. */
    @JvmStatic
    fun isWithin(timestamp: Long, intervalMillis: Long): Boolean =
        System.currentTimeMillis() - timestamp < intervalMillis

    @JvmStatic
    fun isWithinInterval(timestamp: Long, intervalMillis: Long): Boolean = isWithin(timestamp, intervalMillis)

    @JvmStatic
    fun isWithinLimit(timestamp: Long, intervalMillis: Long): Boolean = isWithin(timestamp, intervalMillis)

    @JvmStatic
    fun isWithinMillis(timestamp: Long, intervalMillis: Long): Boolean = isWithin(timestamp, intervalMillis)

    /** True once [intervalMillis] or more has passed since [timestamp]. */
    @JvmStatic
    fun isIntervalElapsed(timestamp: Long, intervalMillis: Long): Boolean = !isWithin(timestamp, intervalMillis)

    private var lastTaskId = 0L

    /** An id for a task, taken from the current time so that later tasks get larger ids. */
    @JvmStatic
    @Synchronized
    fun generateTaskId(): Long {
        val id = maxOf(System.currentTimeMillis(), lastTaskId + 1)
        lastTaskId = id
        return id
    }
}
