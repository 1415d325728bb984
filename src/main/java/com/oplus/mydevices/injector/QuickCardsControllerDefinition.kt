/*
 * Constructs a QuickCardsController from one dependency resolved by type; the object itself is the
 * factory function used as the definition.
 */
package com.oplus.mydevices.injector

import app.core.QuickCardsController
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object QuickCardsControllerDefinition : Function2<Scope, ParametersHolder, QuickCardsController> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): QuickCardsController =
        QuickCardsController(scope.get())
}
