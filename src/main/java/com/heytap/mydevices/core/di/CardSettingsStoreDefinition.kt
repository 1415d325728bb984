/*
 * Supplies a Koin definition that backs CardSettingsStore with LinkageStoreImpl, built from the
 * Android context and the UiIpcManager binding.
 */
package com.heytap.mydevices.core.di

import app.core.CardSettingsStore
import app.core.LinkageStoreImpl
import app.core.UiIpcManager
import kotlin.jvm.internal.Lambda
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class CardSettingsStoreDefinition : Lambda<CardSettingsStore>(2), Function2<Scope, ParametersHolder, CardSettingsStore> {

    companion object {
        @JvmField
        val INSTANCE = CardSettingsStoreDefinition()
    }

    override fun invoke(scope: Scope, it: ParametersHolder): CardSettingsStore {
        // androidContext() fails if Koin was started without an Android context.
        return LinkageStoreImpl(scope.androidContext(), scope.get<UiIpcManager>(UiIpcManager::class, null, null))
    }
}
