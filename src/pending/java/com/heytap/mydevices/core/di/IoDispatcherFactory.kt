package com.heytap.mydevices.core.di

import app.core.AppDispatchers
import app.core.ScopeArguments
import app.core.TwoArgFunction
import kotlinx.coroutines.CoroutineDispatcher
import org.koin.core.scope.Scope

/**
 * Supplies the IO dispatcher from AppDispatchers, and no scope lookups are made.
 */
private object IoDispatcherFactory : TwoArgFunction<Scope, ScopeArguments, CoroutineDispatcher> {
    override fun invoke(scope: Scope, parametersHolder: ScopeArguments): CoroutineDispatcher {
        return AppDispatchers.ioDispatcher()
    }
}
