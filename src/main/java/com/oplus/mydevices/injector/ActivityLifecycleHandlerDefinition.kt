package com.oplus.mydevices.injector

import app.core.ActivityLifecycleHandlerApi
import com.oplus.mydevices.quickapp.manager.impl.ActivityLifecycleHandler
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

object ActivityLifecycleHandlerDefinition : ((Scope, ParametersHolder) -> ActivityLifecycleHandlerApi) {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ActivityLifecycleHandlerApi {
        // Returned as ActivityLifecycleHandlerApi. The fourth argument becomes null when undefined,
        // and the others throw when undefined. The seventh comes from the "ApplicationIOScope"
        // qualifier.
        return ActivityLifecycleHandler(
            scope.get(),
            scope.get(),
            scope.get(),
            scope.getOrNull(),
            scope.get(),
            scope.get(),
            scope.get(named("ApplicationIOScope"))
        )
    }
}
