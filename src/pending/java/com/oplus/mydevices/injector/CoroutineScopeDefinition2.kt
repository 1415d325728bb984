package com.oplus.mydevices.injector

import app.core.CoroutineScope
import app.core.Dispatchers
import app.core.Function2
import app.core.ParametersHolder
import app.core.SupervisorJobFactory
import kotlin.jvm.internal.Lambda
import org.koin.core.scope.Scope

// Supervisor-backed coroutine scope running on the default dispatcher.
private object CoroutineScopeDefinition2 : Lambda<CoroutineScope>(2), Function2<Scope, ParametersHolder, CoroutineScope> {

    /**
     * This matches the IO scope except for the dispatcher, which suits CPU-bound rather than
     * blocking work. parameterSet is unused.
     */
    override fun invoke(scope: Scope, parameterSet: ParametersHolder): CoroutineScope {
        return kotlinx.coroutines.CoroutineScope(SupervisorJobFactory.create() + Dispatchers.Default)
    }

}
