/*
 * Exposes CardsManager behind CardsManagerApi.
 */
package com.oplus.mydevices.injector

import app.core.CardsManagerApi
import com.oplus.mydevices.remotecards.data.CardsManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CardsManagerApiDefinition : Function2<Scope, ParametersHolder, CardsManagerApi> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): CardsManagerApi {
        // All six arguments come from scope.get(), each typed by its constructor parameter, so
        // every one of those types needs a visible definition.
        return CardsManager(scope.get(), scope.get(), scope.get(), scope.get(), scope.get(), scope.get())
    }
}
