package com.oplus.mydevices.injector

import app.core.AccountAction
import com.oplus.mydevices.account.AccountSdkAction
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object AccountActionDefinition : Function2<Scope, ParametersHolder, AccountAction> {
    /**
     * AccountAction requests receive a AccountSdkAction built from one required dependency.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): AccountAction =
        AccountSdkAction(scope.get())
}
