/*
 * Koin definition that constructs a CardProductWhiteListConfig and exposes it only as
 * DeviceManager. It pulls the Android context, UiIpcManager, DeviceAppConfigManagerApi,
 * CardSettingsStore and the dispatcher qualified as "io" from the scope.
 */
package com.oplus.mydevices.injector

import org.koin.android.ext.koin.androidContext
import app.core.CardSettingsStore
import app.core.DeviceAppConfigManagerApi
import app.core.DeviceManager
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import app.core.UiIpcManager
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.CoroutineDispatcher
import org.koin.core.scope.Scope
import com.oplus.mydevices.smarthome.whitelist.CardProductWhiteListConfig

internal object CardProductWhiteListConfigDefinition : Lambda<DeviceManager>(2), Function2<Scope, ParametersHolder, DeviceManager> {

    override fun invoke(scope: Scope, parameterSet: ParametersHolder): DeviceManager {
        // The dispatcher is looked up by its named qualifier, so an unqualified
        // CoroutineDispatcher binding does not satisfy it.
        return CardProductWhiteListConfig(
            scope.androidContext(),
            scope.get<UiIpcManager>(),
            scope.get<DeviceAppConfigManagerApi>(),
            scope.get<CardSettingsStore>(),
            scope.get<CoroutineDispatcher>(qualifier = named("io"))
        )
    }

}
