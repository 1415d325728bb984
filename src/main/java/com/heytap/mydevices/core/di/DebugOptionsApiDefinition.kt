/*
 * Supplies a Koin definition that picks the DebugOptionsApi implementation from a configuration
 * flag.
 */
package com.heytap.mydevices.core.di

import app.core.DebugDebugOptions
import app.core.DebugOptionsApi
import app.core.ReleaseDebugOptions
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class DebugOptionsApiDefinition : Lambda<DebugOptionsApi>(2), Function2<Scope, ParametersHolder, DebugOptionsApi> {

    companion object {
        @JvmField
        val INSTANCE = DebugOptionsApiDefinition()
    }

    // The "isDebug" Koin property selects the debug or release implementation.
    override fun invoke(scope: Scope, it: ParametersHolder): DebugOptionsApi {
        // getProperty without a default throws if "isDebug" was never set, so the property must be
        // supplied at Koin startup; true yields DebugDebugOptions and false yields
        // ReleaseDebugOptions.
        return if (scope.getProperty<Boolean>("isDebug")) DebugDebugOptions() else ReleaseDebugOptions()
    }
}
