/*
 * Builds a ControllerRegistry from every BtCardProvider in the scope, such as the
 * CardEventForwarder and MelodyCommandSender definitions; none yields an empty list.
 */
package com.oplus.mydevices.injector

import app.core.BtCardProvider
import app.core.ControllerRegistry
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object ControllerRegistryDefinition : ((Scope, ParametersHolder) -> ControllerRegistry) {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ControllerRegistry {
        return ControllerRegistry(scope.getAll<BtCardProvider>())
    }
}
