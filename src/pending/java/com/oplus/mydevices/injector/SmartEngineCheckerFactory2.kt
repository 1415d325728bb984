package com.oplus.mydevices.injector

import app.core.InjectionParameters
import com.oplus.mydevices.smartengine.SmartEngineChecker
import org.koin.core.scope.Scope

// Koin scoped definition
internal object SmartEngineCheckerFactory2 : Function2<Scope, InjectionParameters, SmartEngineChecker> {
    /**
     * Builds the same kind of checker as SmartEngineCheckerFactory, with no dependencies.
     */
    override fun invoke(
        scope: Scope,
        parameters: InjectionParameters,
    ): SmartEngineChecker = SmartEngineChecker()
}
