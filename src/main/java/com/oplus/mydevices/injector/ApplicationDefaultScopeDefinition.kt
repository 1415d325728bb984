/*
 * Supplies Koin with a coroutine scope: the definition is called with the resolving scope and
 * parameters, and each call builds a new scope.
 */
package com.oplus.mydevices.injector

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import kotlinx.coroutines.SupervisorJob
import kotlin.jvm.internal.Lambda
import org.koin.core.scope.Scope

// Supervisor-backed coroutine scope running on the default dispatcher.
internal object ApplicationDefaultScopeDefinition : Lambda<CoroutineScope>(2), Function2<Scope, ParametersHolder, CoroutineScope> {

    /**
     * Neither argument is read, so no dependency or parameter is resolved.
     */
    override fun invoke(scope: Scope, parameterSet: ParametersHolder): CoroutineScope {
        // With a SupervisorJob, a failing child coroutine does not cancel the scope or its other
        // children.
        return kotlinx.coroutines.CoroutineScope(SupervisorJob() + Dispatchers.Default)
    }

}
