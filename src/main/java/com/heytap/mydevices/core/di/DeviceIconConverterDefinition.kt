/*
 * Provides DeviceIconConverterApi as a DeviceIconConverter.
 */
package com.heytap.mydevices.core.di

import org.koin.android.ext.koin.androidContext
import app.core.AppDispatchers
import app.core.DeviceIconConverterApi
import app.core.DeviceIconSource
import com.heytap.mydevices.core.converter.product.DeviceIconConverter
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * The first argument is resolved by the constructor's parameter type. Each run builds a new
 * DeviceIconSource on the Android context, and the dispatcher comes from AppDispatchers.
 */
internal val DeviceIconConverterDefinition: Scope.(ParametersHolder) -> DeviceIconConverterApi = {
    _ ->
    DeviceIconConverter(get(), DeviceIconSource(androidContext()), AppDispatchers.dispatcher())
}
