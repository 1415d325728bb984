package com.heytap.mydevices.core.di

import org.koin.android.ext.koin.androidContext
import app.core.DeviceAppConfig2
import app.core.ScopeArguments
import app.core.TwoArgFunction
import com.heytap.mydevices.core.config.DeviceAppConfigManager
import com.heytap.mydevices.core.receiver.AppReceiver
import org.koin.core.scope.Scope

/**
 * Builds DeviceAppConfigManager from the Android context and the AppReceiver the scope resolves,
 * so an AppReceiver definition must exist too.
 */
private object DeviceAppConfigFactory : TwoArgFunction<Scope, ScopeArguments, DeviceAppConfig2> {
    override fun invoke(scope: Scope, parametersHolder: ScopeArguments): DeviceAppConfig2 {
        return DeviceAppConfigManager(
            scope.androidContext(),
            scope.get<AppReceiver>(),
        )
    }
}
