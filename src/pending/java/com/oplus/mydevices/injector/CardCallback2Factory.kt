package com.oplus.mydevices.injector

import app.core.CardCallback2
import app.core.InjectionParameters
import org.koin.core.scope.Scope

// Koin scoped definition
internal object CardCallback2Factory : Function2<Scope, InjectionParameters, CardCallback2> {
    /**
     * Takes no dependencies, and each call returns a new callback.
     */
    override fun invoke(scope: Scope, parameters: InjectionParameters): CardCallback2 =
        CardCallback2()
}
