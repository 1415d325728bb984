package com.oplus.mydevices.injector

import app.core.DeviceCardController
import app.core.InjectionParameters
import org.koin.core.scope.Scope

// Koin factory definition
internal object DeviceCardControllerFactory : Function2<Scope, InjectionParameters, DeviceCardController> {
    /**
     * Resolves the delete manager by the constructor's parameter type, so changing that type
     * changes what the scope must provide.
     */
    override fun invoke(scope: Scope, parameters: InjectionParameters): DeviceCardController =
        DeviceCardController(
            deviceDeleteManager = scope.get(),
        )
}
