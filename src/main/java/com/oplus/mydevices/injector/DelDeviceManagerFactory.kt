/*
 * Builds the device-deletion manager for Koin, wiring a DelDeviceManager implementation behind the
 * DeviceDeleteManager interface from five dependencies taken out of the scope.
 */
package com.oplus.mydevices.injector

import app.core.DeviceDeleteManager
import org.koin.core.parameter.ParametersHolder
import com.oplus.mydevices.remotecards.data.DelDeviceManager
import org.koin.core.scope.Scope

// Koin factory definition
internal object DelDeviceManagerFactory : Function2<Scope, ParametersHolder, DeviceDeleteManager> {
    /**
     * Each dependency is resolved by type through scope.get(); a missing binding fails this call.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): DeviceDeleteManager =
        DelDeviceManager(
            smartHomeManager = scope.get(),
            operationUsecase = scope.get(),
            cardsManagerUsecase = scope.get(),
            deviceAppConfig = scope.get(),
            blueToothProxy = scope.get(),
        )
}
