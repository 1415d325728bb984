package com.heytap.mydevices.core.di

import app.core.AppDispatchers
import app.core.ScopeArguments
import app.core.TwoArgFunction
import kotlinx.coroutines.CoroutineDispatcher
import org.koin.core.scope.Scope

/**
 * Same body as DefaultDispatcherFactory, so weigh any change here against that factory too.
 */
private object DefaultDispatcherFactoryAlt : TwoArgFunction<Scope, ScopeArguments, CoroutineDispatcher> {
    override fun invoke(scope: Scope, parametersHolder: ScopeArguments): CoroutineDispatcher {
        return AppDispatchers.defaultDispatcher()
    }
}
