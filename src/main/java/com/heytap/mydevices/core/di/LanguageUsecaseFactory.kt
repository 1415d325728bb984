package com.heytap.mydevices.core.di

import app.core.LanguageUsecase
import app.core.RequestDispatcher
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Builds LanguageUsecase over the scope's RequestDispatcher, which must be registered in this
 * scope.
 */
internal object LanguageUsecaseFactory : Function2<Scope, ParametersHolder, LanguageUsecase> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): LanguageUsecase {
        return LanguageUsecase(scope.get<RequestDispatcher>())
    }
}
