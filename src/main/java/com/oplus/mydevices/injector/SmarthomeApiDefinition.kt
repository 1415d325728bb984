package com.oplus.mydevices.injector

import app.core.AccountManagerApi
import org.koin.android.ext.koin.androidContext
import app.core.DebugOptionsApi
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import kotlin.jvm.internal.Lambda
import org.koin.core.scope.Scope
import com.oplus.mydevices.smarthome.action.SmarthomeApi

internal object SmarthomeApiDefinition : Lambda<SmarthomeApi>(2), Function2<Scope, ParametersHolder, SmarthomeApi> {

    /**
     * Arguments resolve left to right: the context, then DebugOptionsApi, then AccountManagerApi. If
     * any is unregistered, Koin fails while building SmarthomeApi.
     */
    override fun invoke(scope: Scope, parameterSet: ParametersHolder): SmarthomeApi {
        return SmarthomeApi(
            scope.androidContext(),
            scope.get<DebugOptionsApi>(),
            scope.get<AccountManagerApi>()
        )
    }

}
