package com.heytap.mydevices.core.di

import org.koin.android.ext.koin.androidContext
import app.core.DeviceRegistry
import app.core.DeviceStatusSource
import app.core.DeviceVisibilityManager
import app.core.SettingsManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * SettingsManager is exposed only as DeviceStatusSource. The explicit type arguments fix which
 * bindings fill each constructor slot.
 */
internal val SettingsManagerDefinition: Scope.(ParametersHolder) -> DeviceStatusSource = {
    _ ->
    SettingsManager(androidContext(), get<DeviceVisibilityManager>(), get<DeviceRegistry>())
}
