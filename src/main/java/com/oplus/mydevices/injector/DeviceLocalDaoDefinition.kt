/*
 * Koin definition that builds a DeviceLocalDao from one dependency, which the scope resolves by
 * the constructor's parameter type.
 */
package com.oplus.mydevices.injector

import app.core.DeviceLocalDao
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object DeviceLocalDaoDefinition : (Scope, ParametersHolder) -> DeviceLocalDao {
    override fun invoke(scope: Scope, parameters: ParametersHolder): DeviceLocalDao {
        return DeviceLocalDao(
            scope.get()
        )
    }
}
