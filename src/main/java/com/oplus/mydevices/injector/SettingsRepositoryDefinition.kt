package com.oplus.mydevices.injector

import org.koin.android.ext.koin.androidContext
import app.core.CardSettingsActionApi
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import app.core.SettingsRepositoryApi
import kotlin.jvm.internal.Lambda
import org.koin.core.scope.Scope
import com.heytap.mydevices.core.settings.SettingsRepository

internal object SettingsRepositoryDefinition : Lambda<SettingsRepositoryApi>(2), Function2<Scope, ParametersHolder, SettingsRepositoryApi> {

    /**
     * Exposed as SettingsRepositoryApi while constructing SettingsRepository. Creation fails in Koin
     * without an Android context and a CardSettingsActionApi.
     */
    override fun invoke(scope: Scope, parameterSet: ParametersHolder): SettingsRepositoryApi {
        return SettingsRepository(
            scope.androidContext(),
            scope.get<CardSettingsActionApi>()
        )
    }

}
