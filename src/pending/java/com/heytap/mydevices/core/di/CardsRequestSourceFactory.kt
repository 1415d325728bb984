package com.heytap.mydevices.core.di

import app.core.CardsRequestSource
import app.core.RequestDispatcher
import app.core.ScopeArguments
import app.core.TwoArgFunction
import org.koin.core.scope.Scope

/**
 * Builds CardsRequestSource over the scope's RequestDispatcher, which must be registered in this
 * scope.
 */
private object CardsRequestSourceFactory : TwoArgFunction<Scope, ScopeArguments, CardsRequestSource> {
    override fun invoke(scope: Scope, parametersHolder: ScopeArguments): CardsRequestSource {
        return CardsRequestSource(scope.get<RequestDispatcher>())
    }
}
