/*
 * Provides a SmartEngineChecker built without any scope dependencies, identical in construction to
 * SmartEngineCheckerFactory.
 */
package com.oplus.mydevices.injector

import org.koin.core.parameter.ParametersHolder
import com.oplus.mydevices.smartengine.SmartEngineChecker
import org.koin.core.scope.Scope

// Koin scoped definition
internal object QuickCardSettingsSmartEngineCheckerFactory : Function2<Scope, ParametersHolder, SmartEngineChecker> {
    /**
     * Each call creates a separate instance.
     */
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): SmartEngineChecker = SmartEngineChecker()
}
