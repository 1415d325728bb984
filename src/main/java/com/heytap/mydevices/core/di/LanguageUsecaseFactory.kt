package com.heytap.mydevices.core.di

import app.core.LanguageUsecase
import app.core.LanguageRepositoryApi
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Builds LanguageUsecase over the scope's LanguageRepositoryApi, which must be registered in this
 * scope.
 */
internal object LanguageUsecaseFactory : Function2<Scope, ParametersHolder, LanguageUsecase> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): LanguageUsecase {
        return LanguageUsecase(scope.get<LanguageRepositoryApi>())
    }
}
