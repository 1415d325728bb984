package com.oplus.mydevices.injector

import app.core.SauUpdateManager2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SauUpdateManager2Definition : Function2<Scope, ParametersHolder, SauUpdateManager2> {
    /**
     * Each call builds a new instance without drawing anything from the scope.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): SauUpdateManager2 =
        SauUpdateManager2()
}
