/*
 * Koin definition function that builds a CardUpdateCallback for whatever resolves it.
 */
package com.oplus.mydevices.injector

import app.core.CardUpdateCallback
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

// Koin scoped definition
internal object CardUpdateCallbackFactory : Function2<Scope, ParametersHolder, CardUpdateCallback> {
    /**
     * Nothing is resolved from scope or parameters, and each call constructs a new callback with
     * no arguments.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): CardUpdateCallback =
        CardUpdateCallback()
}
