package com.oplus.mydevices.injector

import app.core.CardRepository2
import app.core.CardRepositoryImpl
import app.core.SmartHomeManagerApi
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import app.core.ProcessManager
import kotlin.jvm.internal.Lambda
import org.koin.core.scope.Scope

internal object CardRepositoryImplDefinition : Lambda<CardRepository2>(2), Function2<Scope, ParametersHolder, CardRepository2> {

    /**
     * The ProcessManager here is whatever is bound to that type, such as the one
     * UIProcessManagerDefinition returns. A missing SmartHomeManagerApi fails resolution.
     */
    override fun invoke(scope: Scope, parameterSet: ParametersHolder): CardRepository2 {
        return CardRepositoryImpl(
            scope.get<SmartHomeManagerApi>(),
            scope.get<ProcessManager>()
        )
    }

}
