package com.heytap.mydevices.core.di

import org.koin.android.ext.koin.androidContext
import app.core.CardSettingsActionApi
import app.core.CardSettingsActionApiImpl
import app.core.CardSettingsStore
import app.core.ScopeArguments
import app.core.TwoArgFunction
import org.koin.core.scope.Scope

/**
 * Builds the CardSettingsActionApi binding from the Android context and the CardSettingsStore held
 * in the scope.
 */
private object CardSettingsActionApiFactory : TwoArgFunction<Scope, ScopeArguments, CardSettingsActionApi> {
    override fun invoke(scope: Scope, parametersHolder: ScopeArguments): CardSettingsActionApi {
        // Fails to resolve unless a CardSettingsStore is registered in this scope.
        return CardSettingsActionApiImpl(
            scope.androidContext(),
            scope.get<CardSettingsStore>(),
        )
    }
}
