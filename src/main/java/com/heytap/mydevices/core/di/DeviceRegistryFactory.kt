package com.heytap.mydevices.core.di

import app.core.DeviceRegistry
import app.core.DeviceService2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Wraps the scope's DeviceService2, and resolution fails if that definition is missing.
 */
internal object DeviceRegistryFactory : Function2<Scope, ParametersHolder, DeviceRegistry> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): DeviceRegistry {
        return DeviceRegistry(scope.get<DeviceService2>())
    }
}
