/*
 * Koin definition that builds RemoteCardsAction from six scope lookups, with any passed parameters
 * ignored. Five lookups resolve by parameter type, while the fifth must match the object
 * registered under the name ApplicationIOScope.
 */
package com.oplus.mydevices.injector

import com.oplus.mydevices.remotecards.data.RemoteCardsAction
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

object RemoteCardsActionDefinition : (Scope, ParametersHolder) -> RemoteCardsAction {
    override fun invoke(scope: Scope, parameters: ParametersHolder): RemoteCardsAction {
        return RemoteCardsAction(
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(named("ApplicationIOScope")),
            scope.get()
        )
    }
}
