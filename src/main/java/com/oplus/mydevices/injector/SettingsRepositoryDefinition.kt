package com.oplus.mydevices.injector

import org.koin.android.ext.koin.androidContext
import app.core.CardSettingsActionApi
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import app.core.SettingsRepository2
import kotlin.jvm.internal.Lambda
import org.koin.core.scope.Scope
import com.heytap.mydevices.core.settings.SettingsRepository

internal object SettingsRepositoryDefinition : Lambda<SettingsRepository2>(2), Function2<Scope, ParametersHolder, SettingsRepository2> {

    /**
     * Exposed as SettingsRepository2 while constructing SettingsRepository. Creation fails in Koin
     * without an Android context and a CardSettingsActionApi.
     */
    override fun invoke(scope: Scope, parameterSet: ParametersHolder): SettingsRepository2 {
        return SettingsRepository(
            scope.androidContext(),
            scope.get<CardSettingsActionApi>()
        )
    }

}
