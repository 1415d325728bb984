/*
 * Koin definition that answers requests for ProductModelStore with a ProductModelConfig. That
 * config wraps a new DeviceIconSource built from the Android Context registered with Koin, so no
 * registered DeviceIconSource is used.
 */
package com.oplus.mydevices.injector

import app.core.DeviceIconSource
import app.core.ProductModelConfig
import app.core.ProductModelStore
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object ProductModelStoreDefinition : (Scope, ParametersHolder) -> ProductModelStore {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ProductModelStore {
        return ProductModelConfig(
            DeviceIconSource(
                scope.androidContext()
            )
        )
    }
}
