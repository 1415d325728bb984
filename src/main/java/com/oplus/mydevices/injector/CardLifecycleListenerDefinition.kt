/*
 * Koin definition that hands out the QuickCardsLifecycleManager instance as a
 * CardLifecycleListener, so both types resolve to whatever that manager's definition yields.
 */
package com.oplus.mydevices.injector

import app.core.CardLifecycleListener
import com.oplus.mydevices.quickapp.manager.QuickCardsLifecycleManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * The lookup parameters are never read.
 */
internal object CardLifecycleListenerDefinition : Function2<Scope, ParametersHolder, CardLifecycleListener> {
    /**
     * Binds CardLifecycleListener to whatever instance the QuickCardsLifecycleManager definition
     * provides.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): CardLifecycleListener = scope.get<QuickCardsLifecycleManager>()
}
