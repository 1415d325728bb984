package com.oplus.mydevices.injector

import app.core.CardCallback2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

// Koin scoped definition
internal object CardCallback2Factory : Function2<Scope, ParametersHolder, CardCallback2> {
    /**
     * Takes no dependencies, and each call returns a new callback.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): CardCallback2 =
        CardCallback2()
}
