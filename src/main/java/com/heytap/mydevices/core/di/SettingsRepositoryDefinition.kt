package com.heytap.mydevices.core.di

import org.koin.android.ext.koin.androidContext
import app.core.SettingsRepository2
import com.heytap.mydevices.core.settings.SettingsRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Bound as SettingsRepository2, so callers must request that type. The second argument is resolved
 * by the type in the constructor.
 */
internal val SettingsRepositoryDefinition: Scope.(ParametersHolder) -> SettingsRepository2 = {
    _ ->
    SettingsRepository(androidContext(), get())
}
