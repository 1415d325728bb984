/*
 * Koin definition that builds an OperationUsecase from one dependency, which the scope resolves by
 * the constructor's parameter type.
 */
package com.oplus.mydevices.injector

import app.core.OperationUsecase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object OperationUsecaseDefinition : (Scope, ParametersHolder) -> OperationUsecase {
    override fun invoke(scope: Scope, parameters: ParametersHolder): OperationUsecase {
        return OperationUsecase(
            scope.get()
        )
    }
}
