/*
 * A Koin definition function, with Lambda arity 2 matching Function2, shared through a single
 * stateless INSTANCE.
 */
package com.heytap.mydevices.core.di

import app.core.ActiveSwitchPolicy
import app.core.AutoActiveLimiter
import app.core.BtProfileManager
import kotlin.jvm.internal.Lambda
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Supplies ActiveSwitchPolicy as AutoActiveLimiter, which depends only on the Android context and
 * BtProfileManager.
 */
internal class ActiveSwitchPolicyDefinition : Lambda<ActiveSwitchPolicy>(2), Function2<Scope, ParametersHolder, ActiveSwitchPolicy> {

    companion object {
        @JvmField
        val INSTANCE = ActiveSwitchPolicyDefinition()
    }

    /**
     * androidContext() fails unless Koin was started with an Android context. BtProfileManager is
     * resolved without a qualifier.
     */
    override fun invoke(scope: Scope, it: ParametersHolder): ActiveSwitchPolicy {
        return AutoActiveLimiter(scope.androidContext(), scope.get<BtProfileManager>(BtProfileManager::class, null, null))
    }
}
