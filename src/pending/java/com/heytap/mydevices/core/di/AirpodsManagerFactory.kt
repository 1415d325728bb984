package com.heytap.mydevices.core.di

import app.core.ScopeArguments
import app.core.TwoArgFunction
import com.heytap.mydevices.core.device.airpods.AirpodsManager
import com.heytap.mydevices.core.device.airpods.IAirPodsManager
import com.heytap.mydevices.core.seedling.SeedlingCardHelper
import org.koin.core.scope.Scope

/**
 * Goes through AirpodsManager.getInstance instead of a constructor. SeedlingCardHelper is resolved
 * from the scope first and then passed in.
 */
private object AirpodsManagerFactory : TwoArgFunction<Scope, ScopeArguments, IAirPodsManager> {
    override fun invoke(scope: Scope, parametersHolder: ScopeArguments): IAirPodsManager {
        return AirpodsManager.getInstance(scope.get<SeedlingCardHelper>())
    }
}
