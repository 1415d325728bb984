package com.heytap.mydevices.core.di

import app.core.DevicesStore
import app.core.DeviceStateStore
import app.core.ScopeArguments
import app.core.TwoArgFunction
import org.koin.core.scope.Scope

/**
 * Builds DeviceStateStore from whichever DevicesStore the scope resolves, which must be
 * registered.
 */
private object DeviceStateStoreFactory : TwoArgFunction<Scope, ScopeArguments, DeviceStateStore> {
    override fun invoke(scope: Scope, parametersHolder: ScopeArguments): DeviceStateStore {
        return DeviceStateStore(scope.get<DevicesStore>())
    }
}
