/*
 * Binds DeviceOperation to a DeviceOperationManager.
 */
package com.heytap.mydevices.core.di

import app.core.DeviceOperation
import app.core.DeviceOperationManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Both arguments are resolved by the types of the constructor parameters.
 */
internal val DeviceOperationManagerDefinition: Scope.(ParametersHolder) -> DeviceOperation = {
    _ ->
    DeviceOperationManager(get(), get())
}
