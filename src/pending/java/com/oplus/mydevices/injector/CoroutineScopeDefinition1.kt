package com.oplus.mydevices.injector

import app.core.CoroutineScope
import app.core.Dispatchers
import app.core.Function2
import app.core.ParametersHolder
import app.core.SupervisorJobFactory
import kotlin.jvm.internal.Lambda
import org.koin.core.scope.Scope

// Supervisor-backed coroutine scope running on the IO dispatcher.
private object CoroutineScopeDefinition1 : Lambda<CoroutineScope>(2), Function2<Scope, ParametersHolder, CoroutineScope> {

    /**
     * Ignores parameterSet. Because the scope is supervisor-backed, a failing child leaves its
     * siblings and the scope running.
     */
    override fun invoke(scope: Scope, parameterSet: ParametersHolder): CoroutineScope {
        return kotlinx.coroutines.CoroutineScope(SupervisorJobFactory.create() + Dispatchers.IO)
    }

}
