package com.oplus.mydevices.injector

import app.core.SmartEngineProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object SmartEngineProviderDefinition : (Scope, ParametersHolder) -> SmartEngineProvider {
    override fun invoke(scope: Scope, parameters: ParametersHolder): SmartEngineProvider {
        // One dependency resolves by type; lookup parameters are never read.
        return SmartEngineProvider(scope.get())
    }
}
