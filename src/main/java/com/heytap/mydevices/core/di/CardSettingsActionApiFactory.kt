/*
 * Koin definition function exposing CardSettingsActionApi through CardSettingsActionApiImpl, built
 * from the Android context and the scope's CardSettingsStore.
 */
package com.heytap.mydevices.core.di

import org.koin.android.ext.koin.androidContext
import app.core.CardSettingsActionApi
import app.core.CardSettingsActionApiImpl
import app.core.CardSettingsStore
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CardSettingsActionApiFactory : Function2<Scope, ParametersHolder, CardSettingsActionApi> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): CardSettingsActionApi {
        // Needs Koin to be started with an Android context and a registered CardSettingsStore.
        return CardSettingsActionApiImpl(
            scope.androidContext(),
            scope.get<CardSettingsStore>(),
        )
    }
}
