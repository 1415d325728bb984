/*
 * Supplies Koin with a new SmartEngineChecker built from no injected dependencies.
 */
package com.oplus.mydevices.injector

import org.koin.core.parameter.ParametersHolder
import com.oplus.mydevices.smartengine.SmartEngineChecker
import org.koin.core.scope.Scope

// Koin scoped definition
internal object SmartEngineCheckerFactory : Function2<Scope, ParametersHolder, SmartEngineChecker> {
    /**
     * Scope and parameters go unused.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): SmartEngineChecker =
        SmartEngineChecker()
}
