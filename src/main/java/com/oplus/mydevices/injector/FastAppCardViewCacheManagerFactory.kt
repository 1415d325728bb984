/*
 * Builds the fast app card view cache manager from the quick app card action found in the scope.
 */
package com.oplus.mydevices.injector

import app.core.FastAppCardViewCacheManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

// Koin scoped definition
internal object FastAppCardViewCacheManagerFactory : Function2<Scope, ParametersHolder, FastAppCardViewCacheManager> {
    /**
     * Every invoke constructs a new instance.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): FastAppCardViewCacheManager =
        FastAppCardViewCacheManager(
            quickAppCardAction = scope.get(),
        )
}
