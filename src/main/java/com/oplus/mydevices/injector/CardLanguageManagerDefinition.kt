package com.oplus.mydevices.injector

import app.core.LanguageUsecase
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import kotlin.jvm.internal.Lambda
import org.koin.core.scope.Scope
import com.oplus.mydevices.remotecards.languge.CardLanguageManager

internal object CardLanguageManagerDefinition : Lambda<CardLanguageManager>(2), Function2<Scope, ParametersHolder, CardLanguageManager> {

    /**
     * Depends only on LanguageUsecase. Koin throws at creation if no definition of that type is
     * registered.
     */
    override fun invoke(scope: Scope, parameterSet: ParametersHolder): CardLanguageManager {
        return CardLanguageManager(
            scope.get<LanguageUsecase>()
        )
    }

}
