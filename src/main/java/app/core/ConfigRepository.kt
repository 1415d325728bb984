package app.core

import com.oplus.mydevices.domain.entities.config.DeviceAppConfig
import com.oplus.mydevices.domain.entities.contract.CoreContract

/** The core's contract for the device apps' configs (their provider authority, path and card config), keyed by package. */
interface ConfigRepository : CoreContract {
    fun registerObserver(observer: ConfigObserver)

    fun unregisterObserver(observer: ConfigObserver)

    fun getAllAppConfigs(): List<DeviceAppConfig>

    fun getAppConfig(packageName: String): DeviceAppConfig?
}
