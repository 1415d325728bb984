/*
 * Koin definition that wraps the registered CapsuleProcessor in a UiInterfaceManager.
 */
package com.oplus.mydevices.injector

import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import kotlin.jvm.internal.Lambda
import org.koin.core.scope.Scope
import com.oplus.mydevices.capsule.CapsuleProcessor
import com.oplus.mydevices.capsule.UiInterfaceManager

internal object UiInterfaceManagerDefinition : Lambda<UiInterfaceManager>(2), Function2<Scope, ParametersHolder, UiInterfaceManager> {

    override fun invoke(scope: Scope, parameterSet: ParametersHolder): UiInterfaceManager {
        // When CapsuleProcessorDefinition is the registered definition, resolving CapsuleProcessor
        // runs it, which in turn needs CapsuleCardClickApi and ProcessManager.
        return UiInterfaceManager(
            scope.get<CapsuleProcessor>()
        )
    }

}
