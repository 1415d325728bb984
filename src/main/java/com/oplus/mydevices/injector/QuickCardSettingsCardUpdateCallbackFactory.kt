package com.oplus.mydevices.injector

import app.core.CardUpdateCallback
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

// Koin scoped definition
internal object QuickCardSettingsCardUpdateCallbackFactory : Function2<Scope, ParametersHolder, CardUpdateCallback> {
    /**
     * Builds the same kind of callback as CardUpdateCallbackFactory, with nothing resolved.
     */
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): CardUpdateCallback = CardUpdateCallback()
}
