/*
 * Koin definition function that returns AppDispatchers.defaultDispatcher, the same call
 * DefaultDispatcherFactory makes.
 */
package com.heytap.mydevices.core.di

import app.core.AppDispatchers
import org.koin.core.parameter.ParametersHolder
import kotlinx.coroutines.CoroutineDispatcher
import org.koin.core.scope.Scope

internal object NamedDefaultDispatcherFactory : Function2<Scope, ParametersHolder, CoroutineDispatcher> {
    /**
     * Neither the scope nor the passed parameters are read.
     */
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): CoroutineDispatcher {
        return AppDispatchers.defaultDispatcher()
    }
}
