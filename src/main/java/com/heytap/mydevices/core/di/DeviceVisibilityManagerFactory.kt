package com.heytap.mydevices.core.di

import app.core.DeviceVisibilityManager
import org.koin.core.parameter.ParametersHolder
import app.core.SettingsRepositoryApi
import org.koin.core.scope.Scope

/**
 * Takes the scope's SettingsRepositoryApi, which must already be registered when
 * DeviceVisibilityManager is first requested.
 */
internal object DeviceVisibilityManagerFactory : Function2<Scope, ParametersHolder, DeviceVisibilityManager> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): DeviceVisibilityManager {
        return DeviceVisibilityManager(scope.get<SettingsRepositoryApi>())
    }
}
