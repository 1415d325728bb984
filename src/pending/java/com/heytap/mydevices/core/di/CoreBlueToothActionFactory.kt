package com.heytap.mydevices.core.di

import app.core.BluetoothAction
import app.core.ScopeArguments
import app.core.TwoArgFunction
import com.heytap.mydevices.core.action.CoreBlueToothAction
import com.heytap.mydevices.core.device.DeviceWorkManager
import org.koin.core.scope.Scope

/**
 * Supplies the BluetoothAction binding, so callers see only that interface and not
 * CoreBlueToothAction.
 */
private object CoreBlueToothActionFactory : TwoArgFunction<Scope, ScopeArguments, BluetoothAction> {
    override fun invoke(scope: Scope, parametersHolder: ScopeArguments): BluetoothAction {
        // Resolution fails if the scope has no DeviceWorkManager definition.
        return CoreBlueToothAction(scope.get<DeviceWorkManager>())
    }
}
