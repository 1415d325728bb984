package com.heytap.mydevices.core.di

import org.koin.android.ext.koin.androidContext
import app.core.DeviceRegistry
import app.core.SettingsManagerApi
import app.core.DeviceVisibilityManager
import app.core.SettingsManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * SettingsManager is exposed only as SettingsManagerApi. The explicit type arguments fix which
 * bindings fill each constructor slot.
 */
internal val SettingsManagerDefinition: Scope.(ParametersHolder) -> SettingsManagerApi = {
    _ ->
    SettingsManager(androidContext(), get<DeviceVisibilityManager>(), get<DeviceRegistry>())
}
