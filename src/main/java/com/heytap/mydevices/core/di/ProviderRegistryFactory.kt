package com.heytap.mydevices.core.di

import app.core.ProviderRegistry
import app.core.PairedDeviceStore
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Builds ProviderRegistry from the scope's PairedDeviceStore and fails if that definition is absent.
 */
internal object ProviderRegistryFactory : Function2<Scope, ParametersHolder, ProviderRegistry> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): ProviderRegistry {
        return ProviderRegistry(scope.get<PairedDeviceStore>())
    }
}
