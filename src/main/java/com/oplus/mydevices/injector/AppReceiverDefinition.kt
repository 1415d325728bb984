/*
 * Koin definition that builds a new AppReceiver with no dependencies; neither the scope nor the
 * passed parameters are read.
 */
package com.oplus.mydevices.injector

import com.heytap.mydevices.core.receiver.AppReceiver
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object AppReceiverDefinition : (Scope, ParametersHolder) -> AppReceiver {
    override fun invoke(scope: Scope, parameters: ParametersHolder): AppReceiver {
        return AppReceiver()
    }
}
