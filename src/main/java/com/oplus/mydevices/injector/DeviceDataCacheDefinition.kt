/*
 * Exposes DeviceDataCacheManager as DeviceDataProvider by fetching it from the scope, so the
 * interface resolves to whatever instance that definition supplies.
 */
package com.oplus.mydevices.injector

import app.core.DeviceDataProvider
import com.oplus.mydevices.quickapp.manager.DeviceDataCacheManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object DeviceDataCacheDefinition : ((Scope, ParametersHolder) -> DeviceDataProvider) {
    override fun invoke(scope: Scope, parameters: ParametersHolder): DeviceDataProvider {
        return scope.get<DeviceDataCacheManager>()
    }
}
