package app.core

/**
 * The clock the HTTP stack reads its timestamps from (expiry of resolved addresses, trace times).
 */
class TimeSource {
    fun currentTimeMillis(): Long = System.currentTimeMillis()

    companion object {
        @JvmStatic
        val instance: TimeSource = TimeSource()
    }
}
