package com.oplus.mydevices.injector

import app.core.DeviceDataCache
import com.oplus.mydevices.quickapp.manager.DeviceDataCacheManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object DeviceDataCacheDefinition : ((Scope, ParametersHolder) -> DeviceDataCache) {
    override fun invoke(scope: Scope, parameters: ParametersHolder): DeviceDataCache {
        // Hands back the existing DeviceDataCacheManager rather than constructing one, so both
        // types share it.
        return scope.get<DeviceDataCacheManager>()
    }
}
