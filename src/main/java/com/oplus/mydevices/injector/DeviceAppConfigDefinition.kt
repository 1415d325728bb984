/*
 * Koin definition that supplies DeviceAppConfigManager wherever DeviceAppConfigManagerApi is
 * requested. It passes the Android Context registered with Koin at startup plus one dependency
 * resolved by type.
 */
package com.oplus.mydevices.injector

import app.core.DeviceAppConfigManagerApi
import com.heytap.mydevices.core.config.DeviceAppConfigManager
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object DeviceAppConfigDefinition : (Scope, ParametersHolder) -> DeviceAppConfigManagerApi {
    override fun invoke(scope: Scope, parameters: ParametersHolder): DeviceAppConfigManagerApi {
        return DeviceAppConfigManager(
            scope.androidContext(),
            scope.get()
        )
    }
}
