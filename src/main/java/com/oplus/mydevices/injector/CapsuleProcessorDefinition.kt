/*
 * Koin definition that builds a CapsuleProcessor from the registered CapsuleCardClickApi and
 * ProcessManager, resolved in argument order.
 */
package com.oplus.mydevices.injector

import app.core.CapsuleCardClickApi
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import app.core.ProcessManager
import kotlin.jvm.internal.Lambda
import org.koin.core.scope.Scope
import com.oplus.mydevices.capsule.CapsuleProcessor

internal object CapsuleProcessorDefinition : Lambda<CapsuleProcessor>(2), Function2<Scope, ParametersHolder, CapsuleProcessor> {

    override fun invoke(scope: Scope, parameterSet: ParametersHolder): CapsuleProcessor {
        // The ProcessManager is whatever is bound to that type, such as the UIProcessManager that
        // UIProcessManagerDefinition returns.
        return CapsuleProcessor(
            scope.get<CapsuleCardClickApi>(),
            scope.get<ProcessManager>()
        )
    }

}
