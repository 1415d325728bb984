package app.core

import android.os.Bundle

/** Tells the cards UI process of the control centre's show, hide and load-config events, where the limits let it start. */
interface UIProcessStartLimiterApi {
    fun notifyHostHideEvent(params: Bundle, visibleDevices: List<Device>)

    fun notifyHostLoadConfig()

    fun notifyHostShowEvent(params: Bundle, visibleDevices: List<Device>)
}
