package app.core

import android.content.ComponentName
import android.content.Context
import android.content.Intent

/**
 * A client of one synergy device service (the linker device manager, the pad device center):
 * its device list, change listeners, detail page and state queries. SynergyDeviceManager holds
 * one client per service that is installed.
 */
interface DeviceServiceApi {
    fun getDeviceList(callback: DeviceListCallback)
    fun getDeviceListWithIds(deviceIds: List<String>?, callback: DeviceListCallback)
    fun jumpToDetailPanel(deviceId: String, operatePhase: Int)
    fun queryDeviceState(deviceId: String, deviceType: Int, callback: ControlCallback)
    fun registerDeviceChangeListener(callback: DeviceChangeListener)
    fun unregisterDeviceChangeListener()
    fun close()
    fun isServiceBound(): Boolean

    companion object {
        /** True when a service of [component] is installed on this phone. */
        fun isServiceAvailable(context: Context, component: ComponentName): Boolean =
            context.packageManager.resolveService(Intent().setComponent(component), 0) != null
    }
}
