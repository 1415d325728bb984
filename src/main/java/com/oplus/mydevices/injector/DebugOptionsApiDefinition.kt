/*
 * Chooses the DebugOptionsApi implementation from a Koin property.
 */
package com.oplus.mydevices.injector

import app.core.DebugOptionsApi
import app.core.ReleaseDebugOptions
import app.core.DebugDebugOptions
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object DebugOptionsApiDefinition : Function2<Scope, ParametersHolder, DebugOptionsApi> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): DebugOptionsApi {
        // A true "isDebug" property yields DebugDebugOptions and false yields ReleaseDebugOptions;
        // the property must be present and Boolean for this lookup.
        return if (scope.getProperty<Boolean>("isDebug")) DebugDebugOptions() else ReleaseDebugOptions()
    }
}
