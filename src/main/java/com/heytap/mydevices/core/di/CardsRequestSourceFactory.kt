package com.heytap.mydevices.core.di

import app.core.CardsRequestSource
import app.core.RequestDispatcher
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Builds CardsRequestSource over the scope's RequestDispatcher, which must be registered in this
 * scope.
 */
internal object CardsRequestSourceFactory : Function2<Scope, ParametersHolder, CardsRequestSource> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): CardsRequestSource {
        return CardsRequestSource(scope.get<RequestDispatcher>())
    }
}
