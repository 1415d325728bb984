package com.heytap.mydevices.core.di

import org.koin.core.parameter.ParametersHolder
import app.core.HomeDataSource
import com.heytap.mydevices.core.action.CoreBlueToothAction
import com.heytap.mydevices.core.device.DeviceWorkManager
import org.koin.core.scope.Scope

/**
 * Supplies the HomeDataSource binding, so callers see only that interface and not
 * CoreBlueToothAction.
 */
internal object CoreBlueToothActionFactory : Function2<Scope, ParametersHolder, HomeDataSource> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): HomeDataSource {
        // Resolution fails if the scope has no DeviceWorkManager definition.
        return CoreBlueToothAction(scope.get<DeviceWorkManager>())
    }
}
