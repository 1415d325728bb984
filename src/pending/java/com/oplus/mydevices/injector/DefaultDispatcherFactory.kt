package com.oplus.mydevices.injector

import app.core.AppDispatchers
import app.core.InjectionParameters
import kotlinx.coroutines.CoroutineDispatcher
import org.koin.core.scope.Scope

// Koin factory definition
internal object DefaultDispatcherFactory : Function2<Scope, InjectionParameters, CoroutineDispatcher> {
    /**
     * Returns AppDispatchers.Default itself; no dispatcher is created or owned here.
     */
    override fun invoke(
        scope: Scope,
        parameters: InjectionParameters,
    ): CoroutineDispatcher = AppDispatchers.Default
}
