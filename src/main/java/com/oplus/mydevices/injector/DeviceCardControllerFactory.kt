/*
 * Creates the device card controller for Koin, injecting the DeviceDeleteManager resolved from the
 * same scope.
 */
package com.oplus.mydevices.injector

import app.core.DeviceCardController
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

// Koin factory definition
internal object DeviceCardControllerFactory : Function2<Scope, ParametersHolder, DeviceCardController> {
    /**
     * The delete manager is fetched from the scope each time this runs.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): DeviceCardController =
        DeviceCardController(
            deviceDeleteManager = scope.get(),
        )
}
