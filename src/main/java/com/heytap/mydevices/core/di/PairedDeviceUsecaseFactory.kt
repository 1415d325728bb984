package com.heytap.mydevices.core.di

import app.core.PairedDeviceUsecase
import app.core.PairedDeviceStore
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Builds PairedDeviceUsecase from the scope's PairedDeviceStore and fails if that definition is absent.
 */
internal object PairedDeviceUsecaseFactory : Function2<Scope, ParametersHolder, PairedDeviceUsecase> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): PairedDeviceUsecase {
        return PairedDeviceUsecase(scope.get<PairedDeviceStore>())
    }
}
