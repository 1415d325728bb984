package com.oplus.mydevices.injector

import app.core.CardCallback2
import app.core.InjectionParameters
import org.koin.core.scope.Scope

// Koin scoped definition
internal object CardCallback2Factory2 : Function2<Scope, InjectionParameters, CardCallback2> {
    /**
     * Builds the same kind of callback as CardCallback2Factory, with nothing resolved.
     */
    override fun invoke(
        scope: Scope,
        parameters: InjectionParameters,
    ): CardCallback2 = CardCallback2()
}
