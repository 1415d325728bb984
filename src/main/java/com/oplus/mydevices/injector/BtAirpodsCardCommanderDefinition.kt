/*
 * Koin definition that builds a BtAirpodsCardCommander from the scope's QuickAppCardDispatcher and
 * exposes it only as BtCardProvider.
 */
package com.oplus.mydevices.injector

import app.core.BtAirpodsCardCommander
import app.core.BtCardProvider
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import app.core.QuickAppCardDispatcher
import kotlin.jvm.internal.Lambda
import org.koin.core.scope.Scope

internal object BtAirpodsCardCommanderDefinition : Lambda<BtCardProvider>(2), Function2<Scope, ParametersHolder, BtCardProvider> {

    override fun invoke(scope: Scope, parameterSet: ParametersHolder): BtCardProvider {
        // Koin fails here when no QuickAppCardDispatcher is registered.
        return BtAirpodsCardCommander(
            scope.get<QuickAppCardDispatcher>()
        )
    }

}
