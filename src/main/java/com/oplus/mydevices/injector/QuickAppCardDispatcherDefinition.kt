/*
 * Creates a QuickAppCardDispatcher.
 */
package com.oplus.mydevices.injector

import app.core.QuickAppCardDispatcher
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object QuickAppCardDispatcherDefinition : Function2<Scope, ParametersHolder, QuickAppCardDispatcher> {
    /**
     * The second dependency uses getOrNull, so a missing definition passes null instead of
     * failing, while the first is required.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): QuickAppCardDispatcher =
        QuickAppCardDispatcher(scope.get(), scope.getOrNull())
}
