/*
 * Koin definition that builds a CardsBindingManager from a single dependency, which the scope
 * resolves by the constructor's parameter type.
 */
package com.oplus.mydevices.injector

import app.core.CardsBindingManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object CardsBindingManagerDefinition : (Scope, ParametersHolder) -> CardsBindingManager {
    override fun invoke(scope: Scope, parameters: ParametersHolder): CardsBindingManager {
        return CardsBindingManager(
            scope.get()
        )
    }
}
