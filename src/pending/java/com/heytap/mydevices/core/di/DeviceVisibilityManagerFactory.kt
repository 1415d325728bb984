package com.heytap.mydevices.core.di

import app.core.DeviceVisibilityManager
import app.core.ScopeArguments
import app.core.SettingsRepository2
import app.core.TwoArgFunction
import org.koin.core.scope.Scope

/**
 * Takes the scope's SettingsRepository2, which must already be registered when
 * DeviceVisibilityManager is first requested.
 */
private object DeviceVisibilityManagerFactory : TwoArgFunction<Scope, ScopeArguments, DeviceVisibilityManager> {
    override fun invoke(scope: Scope, parametersHolder: ScopeArguments): DeviceVisibilityManager {
        return DeviceVisibilityManager(scope.get<SettingsRepository2>())
    }
}
