/*
 * Koin definition function that satisfies the DnsResultCallback binding with a CoreLanguageAction
 * built on the scope's UiIpcManager.
 */
package com.heytap.mydevices.core.di

import app.core.DnsResultCallback
import org.koin.core.parameter.ParametersHolder
import app.core.UiIpcManager
import com.heytap.mydevices.core.action.CoreLanguageAction
import org.koin.core.scope.Scope

internal object CoreLanguageActionFactory : Function2<Scope, ParametersHolder, DnsResultCallback> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): DnsResultCallback {
        // Callers receive only the DnsResultCallback type.
        return CoreLanguageAction(scope.get<UiIpcManager>())
    }
}
