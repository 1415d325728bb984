package com.oplus.mydevices.injector

import app.core.AccountAction
import app.core.CardActionPresenter
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object DeviceUIModuleBase51 : Function2<Scope, ParametersHolder, AccountAction> {
    /**
     * AccountAction requests receive a CardActionPresenter built from one required dependency.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): AccountAction =
        CardActionPresenter(scope.get())
}
