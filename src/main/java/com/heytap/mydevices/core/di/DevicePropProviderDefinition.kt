/*
 * Chooses the DevicePropProvider implementation by device type when the definition runs.
 */
package com.heytap.mydevices.core.di

import org.koin.android.ext.koin.androidContext
import app.core.DevicePropProvider
import app.core.NoOpDevicePropSource
import app.core.PhoneMultiScreenMonitor
import com.heytap.mydevices.common.utils.DevicePropUtils
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Phones get a PhoneMultiScreenMonitor on the Android context. Any other device gets a
 * NoOpDevicePropSource, which is built with no arguments.
 */
internal val DevicePropProviderDefinition: Scope.(ParametersHolder) -> DevicePropProvider = {
    _ ->

    if (DevicePropUtils.isPhoneDevice()) PhoneMultiScreenMonitor(androidContext()) else NoOpDevicePropSource()
}
