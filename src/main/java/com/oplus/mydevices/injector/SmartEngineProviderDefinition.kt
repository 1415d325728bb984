/*
 * Koin definition that supplies a HostLifecycleManager built from one dependency, which the scope
 * resolves by the constructor's parameter type.
 */
package com.oplus.mydevices.injector

import app.core.HostLifecycleManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object SmartEngineProviderDefinition : (Scope, ParametersHolder) -> HostLifecycleManager {
    override fun invoke(scope: Scope, parameters: ParametersHolder): HostLifecycleManager {
        return HostLifecycleManager(scope.get())
    }
}
