package app.core

import com.oplus.mydevices.domain.entities.config.DeviceApp

/**
 * The device-maker apps this phone supports, as DeviceAppConfigManager reads them from the
 * installed packages and their metadata.
 */
interface DeviceAppConfigManagerApi {
    fun findDeviceApp(packageName: String): DeviceApp?
    fun isDetailPanelSupported(packageName: String): Boolean
    fun hasDeviceApp(packageName: String): Boolean
    fun getDeviceAppList(): List<DeviceApp>
}
