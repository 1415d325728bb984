package com.oplus.mydevices.injector

import app.core.DeviceChangeHandlerApi
import com.oplus.mydevices.quickapp.manager.impl.DeviceChangeHandler
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

object DeviceChangeHandlerDefinition : ((Scope, ParametersHolder) -> DeviceChangeHandlerApi) {
    override fun invoke(scope: Scope, parameters: ParametersHolder): DeviceChangeHandlerApi {
        // Returned as DeviceChangeHandlerApi. The first five arguments are resolved by type. The
        // sixth needs the definition named "ApplicationIOScope".
        return DeviceChangeHandler(
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(named("ApplicationIOScope"))
        )
    }
}
