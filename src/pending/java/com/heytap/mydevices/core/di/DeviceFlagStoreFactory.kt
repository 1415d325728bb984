package com.heytap.mydevices.core.di

import app.core.CardModelConfig
import app.core.DeviceFlagStore
import app.core.DeviceManager
import app.core.ErrorStateChecker
import app.core.ScopeArguments
import app.core.TwoArgFunction
import org.koin.core.scope.Scope

/**
 * ErrorStateChecker is what DeviceFlagStore resolves to. It needs both DeviceManager and
 * CardModelConfig registered in this scope.
 */
private object DeviceFlagStoreFactory : TwoArgFunction<Scope, ScopeArguments, DeviceFlagStore> {
    override fun invoke(scope: Scope, parametersHolder: ScopeArguments): DeviceFlagStore {
        return ErrorStateChecker(
            scope.get<DeviceManager>(),
            scope.get<CardModelConfig>(),
        )
    }
}
