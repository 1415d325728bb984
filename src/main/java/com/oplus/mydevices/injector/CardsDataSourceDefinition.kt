/*
 * Koin definition that builds a CardsDataSource from one dependency, which the scope resolves by
 * the constructor's parameter type.
 */
package com.oplus.mydevices.injector

import app.core.CardsDataSource
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object CardsDataSourceDefinition : (Scope, ParametersHolder) -> CardsDataSource {
    override fun invoke(scope: Scope, parameters: ParametersHolder): CardsDataSource {
        return CardsDataSource(
            scope.get()
        )
    }
}
