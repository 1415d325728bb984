package com.heytap.mydevices.core.di

import app.core.ProviderRegistry
import app.core.ProviderSource
import app.core.ScopeArguments
import app.core.TwoArgFunction
import org.koin.core.scope.Scope

/**
 * Builds ProviderRegistry from the scope's ProviderSource and fails if that definition is absent.
 */
private object ProviderRegistryFactory : TwoArgFunction<Scope, ScopeArguments, ProviderRegistry> {
    override fun invoke(scope: Scope, parametersHolder: ScopeArguments): ProviderRegistry {
        return ProviderRegistry(scope.get<ProviderSource>())
    }
}
