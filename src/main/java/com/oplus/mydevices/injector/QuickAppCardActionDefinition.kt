/*
 * Builds a QuickAppCardAction from six scope lookups.
 */
package com.oplus.mydevices.injector

import com.oplus.mydevices.quickapp.action.QuickAppCardAction
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

object QuickAppCardActionDefinition : ((Scope, ParametersHolder) -> QuickAppCardAction) {
    override fun invoke(scope: Scope, parameters: ParametersHolder): QuickAppCardAction {
        // The first five are resolved by type alone; the sixth must match the definition qualified
        // with the name ApplicationIOScope, or the lookup throws.
        return QuickAppCardAction(scope.get(), scope.get(), scope.get(), scope.get(), scope.get(), scope.get(
            named("ApplicationIOScope")))
    }
}
