/*
 * Binds Koin's request for this dispatcher to the application-wide default coroutine dispatcher.
 */
package com.oplus.mydevices.injector

import app.core.AppDispatchers
import org.koin.core.parameter.ParametersHolder
import kotlinx.coroutines.CoroutineDispatcher
import org.koin.core.scope.Scope

// Koin factory definition
internal object DefaultDispatcherFactory : Function2<Scope, ParametersHolder, CoroutineDispatcher> {
    /**
     * Ignores scope and parameters and simply returns AppDispatchers.Default on every call.
     */
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): CoroutineDispatcher = AppDispatchers.Default
}
