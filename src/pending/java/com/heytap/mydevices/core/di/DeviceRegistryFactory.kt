package com.heytap.mydevices.core.di

import app.core.DeviceRegistry
import app.core.DeviceService2
import app.core.ScopeArguments
import app.core.TwoArgFunction
import org.koin.core.scope.Scope

/**
 * Wraps the scope's DeviceService2, and resolution fails if that definition is missing.
 */
private object DeviceRegistryFactory : TwoArgFunction<Scope, ScopeArguments, DeviceRegistry> {
    override fun invoke(scope: Scope, parametersHolder: ScopeArguments): DeviceRegistry {
        return DeviceRegistry(scope.get<DeviceService2>())
    }
}
