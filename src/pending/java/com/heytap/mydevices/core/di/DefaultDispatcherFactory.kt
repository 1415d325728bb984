package com.heytap.mydevices.core.di

import app.core.AppDispatchers
import app.core.ScopeArguments
import app.core.TwoArgFunction
import kotlinx.coroutines.CoroutineDispatcher
import org.koin.core.scope.Scope

/**
 * Supplies the default coroutine dispatcher from AppDispatchers. Nothing is resolved from the
 * scope.
 */
private object DefaultDispatcherFactory : TwoArgFunction<Scope, ScopeArguments, CoroutineDispatcher> {
    override fun invoke(scope: Scope, parametersHolder: ScopeArguments): CoroutineDispatcher {
        return AppDispatchers.defaultDispatcher()
    }
}
