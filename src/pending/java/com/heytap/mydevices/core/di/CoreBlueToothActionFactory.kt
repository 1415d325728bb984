package com.heytap.mydevices.core.di

import app.core.BluetoothAction
import org.koin.core.parameter.ParametersHolder
import kotlin.jvm.functions.Function2
import com.heytap.mydevices.core.action.CoreBlueToothAction
import com.heytap.mydevices.core.device.DeviceWorkManager
import org.koin.core.scope.Scope

/**
 * Supplies the BluetoothAction binding, so callers see only that interface and not
 * CoreBlueToothAction.
 */
private object CoreBlueToothActionFactory : Function2<Scope, ParametersHolder, BluetoothAction> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): BluetoothAction {
        // Resolution fails if the scope has no DeviceWorkManager definition.
        return CoreBlueToothAction(scope.get<DeviceWorkManager>())
    }
}
