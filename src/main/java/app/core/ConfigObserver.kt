package app.core

import com.oplus.mydevices.domain.entities.config.DeviceAppConfig

/** Told by ConfigRepository when the device apps' configs change and when one package's config was looked up. */
interface ConfigObserver {
    fun onConfigsChanged(configs: List<DeviceAppConfig>)

    fun onPackageQueried(packageName: String)
}
