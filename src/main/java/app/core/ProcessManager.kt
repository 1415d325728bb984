package app.core

/**
 * Keeps the state of a process: created and released with it, and told through flags which of its
 * jobs are active so it can end the process once none is.
 */
interface ProcessManager {
    fun create()

    fun release()

    fun setProcessFlag(flag: Int, enabled: Boolean)
}
