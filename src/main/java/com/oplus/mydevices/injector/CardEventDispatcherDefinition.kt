/*
 * Creates a CardEventDispatcher directly, filling its three constructor arguments from the scope,
 * each resolved by the parameter type the constructor expects.
 */
package com.oplus.mydevices.injector

import app.core.CardEventDispatcher
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CardEventDispatcherDefinition : Function2<Scope, ParametersHolder, CardEventDispatcher> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): CardEventDispatcher =
        CardEventDispatcher(scope.get(), scope.get(), scope.get())
}
