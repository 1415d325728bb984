package com.oplus.mydevices.injector

import app.core.AppDispatchers
import app.core.InjectionParameters
import kotlinx.coroutines.CoroutineDispatcher
import org.koin.core.scope.Scope

// Koin factory definition
internal object IoDispatcherFactory : Function2<Scope, InjectionParameters, CoroutineDispatcher> {
    /**
     * Returns AppDispatchers.IO itself, not a dispatcher created for this definition.
     */
    override fun invoke(
        scope: Scope,
        parameters: InjectionParameters,
    ): CoroutineDispatcher = AppDispatchers.IO
}
