package com.oplus.mydevices.injector

import app.core.CardCallback2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

// Koin scoped definition
internal object CardCallback2Factory2 : Function2<Scope, ParametersHolder, CardCallback2> {
    /**
     * Builds the same kind of callback as CardCallback2Factory, with nothing resolved.
     */
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): CardCallback2 = CardCallback2()
}
