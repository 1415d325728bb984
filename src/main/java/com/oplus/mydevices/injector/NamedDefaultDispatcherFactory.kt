/*
 * Returns the same default dispatcher as DefaultDispatcherFactory, so both bindings resolve to
 * AppDispatchers.Default.
 */
package com.oplus.mydevices.injector

import app.core.AppDispatchers
import org.koin.core.parameter.ParametersHolder
import kotlinx.coroutines.CoroutineDispatcher
import org.koin.core.scope.Scope

// Koin factory definition
internal object NamedDefaultDispatcherFactory : Function2<Scope, ParametersHolder, CoroutineDispatcher> {
    /**
     * Scope and parameters are ignored on every call.
     */
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): CoroutineDispatcher = AppDispatchers.Default
}
