package com.heytap.mydevices.core.di

import app.core.DeviceLocalDao
import app.core.DevicesStore
import app.core.ScopeArguments
import app.core.TwoArgFunction
import org.koin.core.scope.Scope

/**
 * DeviceLocalDao depends only on DevicesStore, which must be registered in this scope.
 */
private object DeviceDbUseCaseFactory : TwoArgFunction<Scope, ScopeArguments, DeviceLocalDao> {
    override fun invoke(scope: Scope, parametersHolder: ScopeArguments): DeviceLocalDao {
        return DeviceLocalDao(scope.get<DevicesStore>())
    }
}
