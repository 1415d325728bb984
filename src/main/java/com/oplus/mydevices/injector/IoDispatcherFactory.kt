/*
 * Provides the application's IO coroutine dispatcher to Koin.
 */
package com.oplus.mydevices.injector

import app.core.AppDispatchers
import org.koin.core.parameter.ParametersHolder
import kotlinx.coroutines.CoroutineDispatcher
import org.koin.core.scope.Scope

// Koin factory definition
internal object IoDispatcherFactory : Function2<Scope, ParametersHolder, CoroutineDispatcher> {
    /**
     * Scope and parameters are unused; every call returns AppDispatchers.IO.
     */
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): CoroutineDispatcher = AppDispatchers.IO
}
