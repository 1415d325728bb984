package app.core

import com.oplus.mydevices.domain.entities.contract.UiContract

/**
 * Keeps the state of a process: created and released with it, and told through flags which of its
 * jobs are active so it can end the process once none is.
 */
interface ProcessManager : UiContract {
    override fun create()

    override fun release()

    fun setProcessFlag(flag: Int, enabled: Boolean)
}
