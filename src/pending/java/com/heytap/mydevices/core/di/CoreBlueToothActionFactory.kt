package com.heytap.mydevices.core.di

import app.core.HomeDataSource
import app.core.ScopeArguments
import app.core.TwoArgFunction
import com.heytap.mydevices.core.action.CoreBlueToothAction
import com.heytap.mydevices.core.device.DeviceWorkManager
import org.koin.core.scope.Scope

/**
 * Supplies the HomeDataSource binding, so callers see only that interface and not
 * CoreBlueToothAction.
 */
private object CoreBlueToothActionFactory : TwoArgFunction<Scope, ScopeArguments, HomeDataSource> {
    override fun invoke(scope: Scope, parametersHolder: ScopeArguments): HomeDataSource {
        // Resolution fails if the scope has no DeviceWorkManager definition.
        return CoreBlueToothAction(scope.get<DeviceWorkManager>())
    }
}
