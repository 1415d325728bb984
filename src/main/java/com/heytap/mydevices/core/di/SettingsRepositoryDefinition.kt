package com.heytap.mydevices.core.di

import org.koin.android.ext.koin.androidContext
import app.core.SettingsRepositoryApi
import com.heytap.mydevices.core.settings.SettingsRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Bound as SettingsRepositoryApi, so callers must request that type. The second argument is resolved
 * by the type in the constructor.
 */
internal val SettingsRepositoryDefinition: Scope.(ParametersHolder) -> SettingsRepositoryApi = {
    _ ->
    SettingsRepository(androidContext(), get())
}
