package com.oplus.mydevices.injector

import app.core.DebugOptionsApi
import app.core.ReleaseDebugOptions
import app.core.DebugDebugOptions
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object DebugOptionsApiDefinition : Function2<Scope, ParametersHolder, DebugOptionsApi> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): DebugOptionsApi {
        // isDebug must be a defined property; true yields debug options, false yields release
        // ones.
        val isDebug = scope.getProperty<Boolean>("isDebug")
        return if (isDebug) DebugDebugOptions() else ReleaseDebugOptions()
    }
}
