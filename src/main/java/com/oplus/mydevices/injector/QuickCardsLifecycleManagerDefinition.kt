/*
 * Provides QuickCardsLifecycleManager, which has no interface binding here and is returned as its
 * concrete type.
 */
package com.oplus.mydevices.injector

import com.oplus.mydevices.quickapp.manager.QuickCardsLifecycleManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object QuickCardsLifecycleManagerDefinition : Function2<Scope, ParametersHolder, QuickCardsLifecycleManager> {
    /**
     * Six arguments resolve by type; the seventh must be registered under the
     * "ApplicationDefaultScope" qualifier, and that qualifier selects which instance of its type
     * is passed.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): QuickCardsLifecycleManager =
        QuickCardsLifecycleManager(
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(named("ApplicationDefaultScope")),
        )
}
