package com.heytap.mydevices.core.di

import app.core.DeviceEventSink
import app.core.NoOpDeviceEventSink
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * DeviceEventSink resolves to a no-op implementation with no dependencies.
 */
internal val DeviceEventSinkDefinition: Scope.(ParametersHolder) -> DeviceEventSink = {
    _ ->

    NoOpDeviceEventSink()
}
