/*
 * Koin definition that answers requests for DeviceFlagStore with an ErrorStateChecker. The checker
 * is built from two dependencies that the scope resolves by parameter type.
 */
package com.oplus.mydevices.injector

import app.core.DeviceFlagStore
import app.core.ErrorStateChecker
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object ErrorStateCheckerDefinition : (Scope, ParametersHolder) -> DeviceFlagStore {
    override fun invoke(scope: Scope, parameters: ParametersHolder): DeviceFlagStore {
        return ErrorStateChecker(
            scope.get(),
            scope.get()
        )
    }
}
