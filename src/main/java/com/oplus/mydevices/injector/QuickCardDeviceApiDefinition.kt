/*
 * Builds QuickCardDeviceManager from four scope-resolved dependencies and returns it as
 * QuickCardDeviceApi.
 */
package com.oplus.mydevices.injector

import app.core.QuickCardDeviceApi
import com.oplus.mydevices.quickapp.manager.impl.QuickCardDeviceManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object QuickCardDeviceApiDefinition : Function2<Scope, ParametersHolder, QuickCardDeviceApi> {
    /**
     * create() runs once on the new instance before it is handed out, so callers always receive an
     * already created manager.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): QuickCardDeviceApi =
        QuickCardDeviceManager(scope.get(), scope.get(), scope.get(), scope.get())
            .also { it.create() }
}
