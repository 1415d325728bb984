package com.heytap.mydevices.core.di

import app.core.DeviceRegistry
import app.core.DevicesManagerApi
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Wraps the scope's DevicesManagerApi, and resolution fails if that definition is missing.
 */
internal object DeviceRegistryFactory : Function2<Scope, ParametersHolder, DeviceRegistry> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): DeviceRegistry {
        return DeviceRegistry(scope.get<DevicesManagerApi>())
    }
}
