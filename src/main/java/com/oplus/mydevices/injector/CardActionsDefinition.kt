/*
 * Koin definition that builds CardActions by first assembling a CardsLifecycleManager from eleven
 * scope lookups and then wrapping it. The first nine lookups resolve by parameter type alone. The
 * last two need definitions registered under the names ApplicationDefaultScope and
 * ApplicationIOScope, or resolution fails.
 */
package com.oplus.mydevices.injector

import app.core.CardActions
import com.oplus.mydevices.remotecards.data.CardsLifecycleManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

object CardActionsDefinition : (Scope, ParametersHolder) -> CardActions {
    override fun invoke(scope: Scope, parameters: ParametersHolder): CardActions {
        // Combine multiple existing dependencies
        val lifecycleManager = CardsLifecycleManager(
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(named("ApplicationDefaultScope")),
            scope.get(named("ApplicationIOScope"))
        )

        // Each invocation builds its own CardsLifecycleManager, which is reachable only through
        // the CardActions returned here.
        return CardActions(lifecycleManager)
    }
}
