/*
 * Provides a MelodyCommandSender as one more BtCardProvider, built from one scope dependency, and
 * so among the providers ControllerRegistryDefinition gathers.
 */
package com.oplus.mydevices.injector

import app.core.BtCardProvider
import app.core.MelodyCommandSender
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object MelodyCommandSenderDefinition : ((Scope, ParametersHolder) -> BtCardProvider) {
    override fun invoke(scope: Scope, parameters: ParametersHolder): BtCardProvider {
        return MelodyCommandSender(scope.get())
    }
}
