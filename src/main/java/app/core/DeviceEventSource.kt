package app.core

import com.oplus.mydevices.domain.entities.config.RefreshParam

/**
 * Tells the card managers when what the cards show depends on has changed: the network, the
 * language, or the display and theme (a full refresh). UIDataRefreshMonitor serves it.
 */
interface DeviceEventSource {

    interface Listener {
        fun onRefresh(refreshParam: RefreshParam)
        fun onLanguageChanged(refreshParam: RefreshParam)
        fun onNetworkChanged(refreshParam: RefreshParam)
    }

    fun init()
    fun release()
    fun addListener(listener: Listener)
    fun removeListener(listener: Listener)
    fun getCurrentRefreshParam(): RefreshParam
}
