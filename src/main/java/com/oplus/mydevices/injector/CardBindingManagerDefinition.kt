/*
 * Builds a CardBindingManager from three scope lookups, each resolved by its parameter's type; any
 * missing definition makes the lookup throw.
 */
package com.oplus.mydevices.injector

import app.core.CardBindingManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object CardBindingManagerDefinition : ((Scope, ParametersHolder) -> CardBindingManager) {
    override fun invoke(scope: Scope, parameters: ParametersHolder): CardBindingManager {
        return CardBindingManager(scope.get(), scope.get(), scope.get())
    }
}
