/*
 * Koin definition that builds a PairedDeviceUsecase from one dependency resolved by type.
 */
package com.oplus.mydevices.injector

import app.core.PairedDeviceUsecase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object PairedDeviceUsecaseDefinition : (Scope, ParametersHolder) -> PairedDeviceUsecase {
    /**
     * Returns PairedDeviceUsecase, so lookups must request that type.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): PairedDeviceUsecase {
        // Each call constructs a new instance, and the parameters holder is ignored.
        return PairedDeviceUsecase(
            scope.get()
        )
    }
}
