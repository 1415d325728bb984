package com.oplus.mydevices.injector

import app.core.ProviderRegistry
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object ProviderSourceDefinition : (Scope, ParametersHolder) -> ProviderRegistry {
    /**
     * Returns ProviderRegistry, so lookups must request that type.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): ProviderRegistry {
        return ProviderRegistry(
            scope.get()
        )
    }
}
