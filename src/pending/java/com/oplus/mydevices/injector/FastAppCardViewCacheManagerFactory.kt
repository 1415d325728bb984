package com.oplus.mydevices.injector

import app.core.FastAppCardViewCacheManager
import app.core.InjectionParameters
import org.koin.core.scope.Scope

// Koin scoped definition
internal object FastAppCardViewCacheManagerFactory : Function2<Scope, InjectionParameters, FastAppCardViewCacheManager> {
    /**
     * The card action comes from the scope, so this cache manager shares whatever instance that
     * scope holds.
     */
    override fun invoke(scope: Scope, parameters: InjectionParameters): FastAppCardViewCacheManager =
        FastAppCardViewCacheManager(
            cardAction = scope.get(),
        )
}
