/*
 * A two-argument Koin definition function that Koin calls with the resolving scope and that
 * scope's parameters.
 */
package com.heytap.mydevices.core.di

import app.core.AccountAction
import app.core.UiIpcManager
import com.heytap.mydevices.core.action.CoreAccountAction
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Supplies AccountAction as CoreAccountAction around the unqualified UiIpcManager binding; the
 * ParametersHolder is unused.
 */
internal class AccountActionDefinition : Lambda<AccountAction>(2), Function2<Scope, ParametersHolder, AccountAction> {

    /**
     * A single instance serves every registration because invoke keeps no state; each call still
     * constructs a new CoreAccountAction.
     */
    companion object {
        @JvmField
        val INSTANCE = AccountActionDefinition()
    }

    override fun invoke(scope: Scope, it: ParametersHolder): AccountAction {
        // Fails here if no UiIpcManager is bound without a qualifier.
        return CoreAccountAction(scope.get<UiIpcManager>(UiIpcManager::class, null, null))
    }
}
