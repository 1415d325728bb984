/*
 * Creates the DeviceDataCacheManager that DeviceDataCacheDefinition hands out as
 * DeviceDataProvider, with its one constructor argument resolved by type from the scope.
 */
package com.oplus.mydevices.injector

import com.oplus.mydevices.quickapp.manager.DeviceDataCacheManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object DeviceDataCacheManagerDefinition : ((Scope, ParametersHolder) -> DeviceDataCacheManager) {
    override fun invoke(scope: Scope, parameters: ParametersHolder): DeviceDataCacheManager {
        return DeviceDataCacheManager(scope.get())
    }
}
