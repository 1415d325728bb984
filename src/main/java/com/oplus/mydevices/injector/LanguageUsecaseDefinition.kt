/*
 * Koin definition that builds a LanguageUsecase from one dependency, which the scope resolves by
 * the constructor's parameter type.
 */
package com.oplus.mydevices.injector

import app.core.LanguageUsecase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object LanguageUsecaseDefinition : (Scope, ParametersHolder) -> LanguageUsecase {
    override fun invoke(scope: Scope, parameters: ParametersHolder): LanguageUsecase {
        return LanguageUsecase(
            scope.get()
        )
    }
}
