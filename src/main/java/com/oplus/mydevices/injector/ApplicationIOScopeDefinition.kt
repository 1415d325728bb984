/*
 * Koin definition lambda that takes a Scope and a ParametersHolder, ignores both, and returns a
 * newly built CoroutineScope.
 */
package com.oplus.mydevices.injector

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import kotlinx.coroutines.SupervisorJob
import kotlin.jvm.internal.Lambda
import org.koin.core.scope.Scope

// Supervisor-backed coroutine scope running on the IO dispatcher.
internal object ApplicationIOScopeDefinition : Lambda<CoroutineScope>(2), Function2<Scope, ParametersHolder, CoroutineScope> {

    override fun invoke(scope: Scope, parameterSet: ParametersHolder): CoroutineScope {
        // Each call makes its own SupervisorJob, so cancelling one returned scope leaves the
        // others untouched, and a failing child does not cancel its siblings.
        return kotlinx.coroutines.CoroutineScope(SupervisorJob() + Dispatchers.IO)
    }

}
