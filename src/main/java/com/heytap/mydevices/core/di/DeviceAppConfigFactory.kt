/*
 * Koin definition function exposing DeviceAppConfigManagerApi through DeviceAppConfigManager,
 * built from the Android context and the scope's AppReceiver.
 */
package com.heytap.mydevices.core.di

import org.koin.android.ext.koin.androidContext
import app.core.DeviceAppConfigManagerApi
import org.koin.core.parameter.ParametersHolder
import com.heytap.mydevices.core.config.DeviceAppConfigManager
import com.heytap.mydevices.core.receiver.AppReceiver
import org.koin.core.scope.Scope

internal object DeviceAppConfigFactory : Function2<Scope, ParametersHolder, DeviceAppConfigManagerApi> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): DeviceAppConfigManagerApi {
        // Needs an Android context at Koin start and a registered AppReceiver, or resolution
        // fails.
        return DeviceAppConfigManager(
            scope.androidContext(),
            scope.get<AppReceiver>(),
        )
    }
}
