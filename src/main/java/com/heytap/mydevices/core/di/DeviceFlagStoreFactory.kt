/*
 * Koin definition function that satisfies the DeviceFlagStore binding with an ErrorStateChecker
 * built from the scope's DeviceManager and CardModelConfig.
 */
package com.heytap.mydevices.core.di

import app.core.CardModelConfig
import app.core.DeviceFlagStore
import app.core.DeviceManager
import app.core.ErrorStateChecker
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object DeviceFlagStoreFactory : Function2<Scope, ParametersHolder, DeviceFlagStore> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): DeviceFlagStore {
        // Both dependencies must be registered in this scope.
        return ErrorStateChecker(
            scope.get<DeviceManager>(),
            scope.get<CardModelConfig>(),
        )
    }
}
