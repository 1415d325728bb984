package com.heytap.mydevices.core.di

import app.core.DeviceDbUseCase
import app.core.DevicesStore
import org.koin.core.parameter.ParametersHolder
import kotlin.jvm.functions.Function2
import org.koin.core.scope.Scope

/**
 * DeviceDbUseCase depends only on DevicesStore, which must be registered in this scope.
 */
private object DeviceDbUseCaseFactory : Function2<Scope, ParametersHolder, DeviceDbUseCase> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): DeviceDbUseCase {
        return DeviceDbUseCase(scope.get<DevicesStore>())
    }
}
