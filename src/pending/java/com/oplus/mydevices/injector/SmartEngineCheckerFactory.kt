package com.oplus.mydevices.injector

import app.core.InjectionParameters
import com.oplus.mydevices.smartengine.SmartEngineChecker
import org.koin.core.scope.Scope

// Koin scoped definition
internal object SmartEngineCheckerFactory : Function2<Scope, InjectionParameters, SmartEngineChecker> {
    /**
     * Has no dependencies, and each call builds a fresh checker.
     */
    override fun invoke(scope: Scope, parameters: InjectionParameters): SmartEngineChecker =
        SmartEngineChecker()
}
