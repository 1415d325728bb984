/*
 * Koin definition function that constructs an AppReceiver with no dependencies, ignoring the
 * passed parameters.
 */
package com.heytap.mydevices.core.di

import org.koin.core.parameter.ParametersHolder
import com.heytap.mydevices.core.receiver.AppReceiver
import org.koin.core.scope.Scope

internal object AppReceiverFactory : Function2<Scope, ParametersHolder, AppReceiver> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): AppReceiver {
        // A new instance per invocation.
        return AppReceiver()
    }
}
