/*
 * Koin definition that builds a DevicesRepositoryUsecase from one dependency, which the scope
 * resolves by the constructor's parameter type. Any passed parameters are ignored.
 */
package com.oplus.mydevices.injector

import com.oplus.mydevices.usecase.DevicesRepositoryUsecase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object DevicesRepositoryUsecaseDefinition : (Scope, ParametersHolder) -> DevicesRepositoryUsecase {
    override fun invoke(scope: Scope, parameters: ParametersHolder): DevicesRepositoryUsecase {
        return DevicesRepositoryUsecase(
            scope.get()
        )
    }
}
