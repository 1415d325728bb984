/*
 * Builds a CardRepository from a single dependency resolved by type, returned as the
 * CardRepository type itself rather than an interface.
 */
package com.oplus.mydevices.injector

import app.core.CardRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object OverriddenCardRepositoryDefinition : Function2<Scope, ParametersHolder, CardRepository> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): CardRepository =
        CardRepository(scope.get())
}
