/*
 * Builds a CardLifecycleHandler and returns it as CardLifecycleHandlerApi, filling its six
 * constructor arguments from scope lookups.
 */
package com.oplus.mydevices.injector

import app.core.CardLifecycleHandlerApi
import com.oplus.mydevices.quickapp.manager.impl.CardLifecycleHandler
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object CardLifecycleHandlerDefinition : ((Scope, ParametersHolder) -> CardLifecycleHandlerApi) {
    override fun invoke(scope: Scope, parameters: ParametersHolder): CardLifecycleHandlerApi {
        // The fifth argument uses getOrNull, so it becomes null when no definition exists, while
        // the other five throw.
        return CardLifecycleHandler(scope.get(), scope.get(), scope.get(), scope.get(), scope.getOrNull(), scope.get())
    }
}
