package com.heytap.mydevices.core.di

import app.core.AndroidContextHelper
import app.AppDispatchers
import app.core.DeviceIconConverter2
import app.core.DeviceIconSource
import com.heytap.mydevices.core.converter.product.DeviceIconConverter
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * A new DeviceIconSource is built each time this definition runs rather than taken from this
 * scope. Only the first argument is resolved by type.
 */
internal val DeviceIconConverterDefinition: Scope.(ParametersHolder) -> DeviceIconConverter2 = {
    _ ->
    DeviceIconConverter(get(), DeviceIconSource(AndroidContextHelper.context(this)), AppDispatchers.dispatcher())
}
