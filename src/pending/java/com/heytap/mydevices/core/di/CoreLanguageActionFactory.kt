package com.heytap.mydevices.core.di

import app.core.DnsResultCallback
import app.core.ScopeArguments
import app.core.TwoArgFunction
import app.core.UiIpcManager
import com.heytap.mydevices.core.action.CoreLanguageAction
import org.koin.core.scope.Scope

/**
 * CoreLanguageAction is handed out under the DnsResultCallback type, so lookups must ask for that
 * type.
 */
private object CoreLanguageActionFactory : TwoArgFunction<Scope, ScopeArguments, DnsResultCallback> {
    override fun invoke(scope: Scope, parametersHolder: ScopeArguments): DnsResultCallback {
        return CoreLanguageAction(scope.get<UiIpcManager>())
    }
}
