/*
 * A stateless Koin definition function, shared through INSTANCE, that Koin calls with the scope it
 * resolves from.
 */
package com.heytap.mydevices.core.di

import app.core.AccountDeviceAction
import app.core.UiIpcManager
import com.heytap.mydevices.core.action.CoreAccountDeviceAction
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Supplies AccountDeviceAction as CoreAccountDeviceAction; its only dependency is the UiIpcManager
 * binding.
 */
internal class AccountDeviceActionDefinition : Lambda<AccountDeviceAction>(2), Function2<Scope, ParametersHolder, AccountDeviceAction> {

    companion object {
        @JvmField
        val INSTANCE = AccountDeviceActionDefinition()
    }

    /**
     * Each call constructs a new CoreAccountDeviceAction, and resolution fails here if no
     * unqualified UiIpcManager is bound.
     */
    override fun invoke(scope: Scope, it: ParametersHolder): AccountDeviceAction {
        return CoreAccountDeviceAction(scope.get<UiIpcManager>(UiIpcManager::class, null, null))
    }
}
