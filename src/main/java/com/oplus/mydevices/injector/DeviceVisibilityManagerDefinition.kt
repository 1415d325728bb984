/*
 * Koin definition that builds a DeviceVisibilityManager from a single dependency, which the scope
 * resolves by the constructor's parameter type; passed parameters are ignored.
 */
package com.oplus.mydevices.injector

import app.core.DeviceVisibilityManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object DeviceVisibilityManagerDefinition : (Scope, ParametersHolder) -> DeviceVisibilityManager {
    override fun invoke(scope: Scope, parameters: ParametersHolder): DeviceVisibilityManager {
        return DeviceVisibilityManager(
            scope.get()
        )
    }
}
