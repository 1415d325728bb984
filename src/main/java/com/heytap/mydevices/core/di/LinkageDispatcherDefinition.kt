/*
 * A Koin definition function, shared through a stateless INSTANCE, whose result depends only on
 * the Android context.
 */
package com.heytap.mydevices.core.di

import app.core.LinkageDispatcher
import app.core.LinkageEventDispatcher
import kotlin.jvm.internal.Lambda
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Supplies LinkageDispatcher as LinkageEventDispatcher, which needs only the Android context
 * registered with Koin.
 */
internal class LinkageDispatcherDefinition : Lambda<LinkageDispatcher>(2), Function2<Scope, ParametersHolder, LinkageDispatcher> {

    companion object {
        @JvmField
        val INSTANCE = LinkageDispatcherDefinition()
    }

    /**
     * androidContext() fails unless Koin was started with an Android context; each call returns a
     * new dispatcher.
     */
    override fun invoke(scope: Scope, it: ParametersHolder): LinkageDispatcher {
        return LinkageEventDispatcher(scope.androidContext())
    }
}
