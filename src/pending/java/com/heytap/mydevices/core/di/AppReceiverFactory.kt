package com.heytap.mydevices.core.di

import app.core.ScopeArguments
import app.core.TwoArgFunction
import com.heytap.mydevices.core.receiver.AppReceiver
import org.koin.core.scope.Scope

/**
 * Creates AppReceiver with no arguments. DeviceAppConfigFactory takes an AppReceiver from the
 * scope.
 */
private object AppReceiverFactory : TwoArgFunction<Scope, ScopeArguments, AppReceiver> {
    override fun invoke(scope: Scope, parametersHolder: ScopeArguments): AppReceiver {
        return AppReceiver()
    }
}
