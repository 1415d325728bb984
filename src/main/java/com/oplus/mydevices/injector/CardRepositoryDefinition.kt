/*
 * Koin definition that builds a CardRepository from one dependency, which the scope resolves by
 * the constructor's parameter type.
 */
package com.oplus.mydevices.injector

import app.core.CardRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object CardRepositoryDefinition : (Scope, ParametersHolder) -> CardRepository {
    override fun invoke(scope: Scope, parameters: ParametersHolder): CardRepository {
        return CardRepository(
            scope.get()
        )
    }
}
