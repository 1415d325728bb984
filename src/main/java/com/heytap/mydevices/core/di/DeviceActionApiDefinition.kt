/*
 * A Koin definition function, reached through its single stateless INSTANCE, that Koin calls with
 * the scope to resolve from.
 */
package com.heytap.mydevices.core.di

import app.core.DeviceActionApi
import app.core.DeviceIconConverterApi
import com.heytap.mydevices.core.action.CoreOpDeviceAction
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Supplies DeviceActionApi as CoreOpDeviceAction, whose only dependency is the
 * DeviceIconConverterApi binding; resolution parameters are ignored.
 */
internal class DeviceActionApiDefinition : Lambda<DeviceActionApi>(2), Function2<Scope, ParametersHolder, DeviceActionApi> {

    companion object {
        @JvmField
        val INSTANCE = DeviceActionApiDefinition()
    }

    override fun invoke(scope: Scope, it: ParametersHolder): DeviceActionApi {
        // Each call builds a new CoreOpDeviceAction; resolution fails if no DeviceIconConverterApi
        // is bound without a qualifier.
        return CoreOpDeviceAction(scope.get<DeviceIconConverterApi>(DeviceIconConverterApi::class, null, null))
    }
}
