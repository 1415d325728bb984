/*
 * Builds the CardModelConfig binding, the type ControlCenterManager requests, as a
 * ProductCardModelConfig.
 */
package com.heytap.mydevices.core.di

import app.core.CardModelConfig
import app.core.CardSettingsStore
import app.core.UiIpcManager
import com.heytap.mydevices.core.persist.ProductCardModelConfig
import kotlinx.coroutines.CoroutineDispatcher
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Unlike sibling definitions, the dispatcher is resolved from this scope as CoroutineDispatcher,
 * so that binding must exist here.
 */
internal val ProductCardModelConfigDefinition: Scope.(ParametersHolder) -> CardModelConfig = {
    _ ->

    // 卡片模型与配置管理器初始化
    ProductCardModelConfig(
        get<CardSettingsStore>(),
        get<UiIpcManager>(),
        get<CoroutineDispatcher>()
    )
}
