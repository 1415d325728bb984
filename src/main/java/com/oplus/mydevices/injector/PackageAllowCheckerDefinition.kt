/*
 * Koin definition that builds a PackageAllowChecker from a single dependency, which the scope
 * resolves by the constructor's parameter type.
 */
package com.oplus.mydevices.injector

import app.core.PackageAllowChecker
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object PackageAllowCheckerDefinition : (Scope, ParametersHolder) -> PackageAllowChecker {
    override fun invoke(scope: Scope, parameters: ParametersHolder): PackageAllowChecker {
        return PackageAllowChecker(
            scope.get()
        )
    }
}
