package com.heytap.mydevices.core.di

import app.core.DeviceDbUseCase
import app.core.DevicesStore
import app.core.ScopeArguments
import app.core.TwoArgFunction
import org.koin.core.scope.Scope

/**
 * DeviceDbUseCase depends only on DevicesStore, which must be registered in this scope.
 */
private object DeviceDbUseCaseFactory : TwoArgFunction<Scope, ScopeArguments, DeviceDbUseCase> {
    override fun invoke(scope: Scope, parametersHolder: ScopeArguments): DeviceDbUseCase {
        return DeviceDbUseCase(scope.get<DevicesStore>())
    }
}
