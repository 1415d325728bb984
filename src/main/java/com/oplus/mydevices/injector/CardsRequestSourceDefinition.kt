package com.oplus.mydevices.injector

import app.core.CardsRequestSource
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object CardsRequestSourceDefinition : (Scope, ParametersHolder) -> CardsRequestSource {
    override fun invoke(scope: Scope, parameters: ParametersHolder): CardsRequestSource {
        // Its only argument resolves by declared type; lookup parameters are never read.
        return CardsRequestSource(
            scope.get()
        )
    }
}
