/*
 * Koin definition that builds ProductCardModelConfig, exposed as CardModelConfig, from
 * CardSettingsStore, UiIpcManager and the dispatcher qualified as "io".
 */
package com.oplus.mydevices.injector

import app.core.CardModelConfig
import app.core.CardSettingsStore
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import app.core.UiIpcManager
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.CoroutineDispatcher
import org.koin.core.scope.Scope
import com.heytap.mydevices.core.persist.ProductCardModelConfig

internal object ProductCardModelConfigDefinition : Lambda<CardModelConfig>(2), Function2<Scope, ParametersHolder, CardModelConfig> {

    override fun invoke(scope: Scope, parameterSet: ParametersHolder): CardModelConfig {
        // Unlike CardProductWhiteListConfigDefinition, this does not call androidContext() itself.
        // It needs only its three beans from the scope.
        return ProductCardModelConfig(
            scope.get<CardSettingsStore>(),
            scope.get<UiIpcManager>(),
            scope.get<CoroutineDispatcher>(qualifier = named("io"))
        )
    }

}
