/*
 * Koin definition function that builds the IAirPodsManager binding from
 * AirpodsManager.getInstance, fed with the scope's SeedlingCardHelper.
 */
package com.heytap.mydevices.core.di

import org.koin.core.parameter.ParametersHolder
import com.heytap.mydevices.core.device.airpods.AirpodsManager
import com.heytap.mydevices.core.device.airpods.IAirPodsManager
import com.heytap.mydevices.core.seedling.SeedlingCardHelper
import org.koin.core.scope.Scope

internal object AirpodsManagerFactory : Function2<Scope, ParametersHolder, IAirPodsManager> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): IAirPodsManager {
        // Resolution fails if no SeedlingCardHelper is registered in this scope.
        return AirpodsManager.getInstance(scope.get<SeedlingCardHelper>())
    }
}
