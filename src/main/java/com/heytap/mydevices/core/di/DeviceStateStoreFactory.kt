package com.heytap.mydevices.core.di

import app.core.DevicesStore
import app.core.DeviceStateStore
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Builds DeviceStateStore from whichever DevicesStore the scope resolves, which must be
 * registered.
 */
internal object DeviceStateStoreFactory : Function2<Scope, ParametersHolder, DeviceStateStore> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): DeviceStateStore {
        return DeviceStateStore(scope.get<DevicesStore>())
    }
}
