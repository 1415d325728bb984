/*
 * Provides the CardSettingsStore as a CardProcessSpImpl built on the Android context registered
 * with Koin, so that context must be set before this resolves.
 */
package com.oplus.mydevices.injector

import app.core.CardSettingsStore
import app.core.CardProcessSpImpl
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CardSettingsStoreDefinition : Function2<Scope, ParametersHolder, CardSettingsStore> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): CardSettingsStore =
        CardProcessSpImpl(scope.androidContext())
}
