package com.heytap.mydevices.core.di

import app.core.DeviceLocalDao
import app.core.DevicesStore
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * DeviceLocalDao depends only on DevicesStore, which must be registered in this scope.
 */
internal object DeviceDbUseCaseFactory : Function2<Scope, ParametersHolder, DeviceLocalDao> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): DeviceLocalDao {
        return DeviceLocalDao(scope.get<DevicesStore>())
    }
}
