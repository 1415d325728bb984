package com.heytap.mydevices.core.di

import org.koin.android.ext.koin.androidContext
import app.core.CardEventFactory
import app.core.DeviceAppConfigManagerApi
import app.core.ClickEventProducer
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * CardEventFactory is exposed as ClickEventProducer, the type that ClassicModeSpaceProducer and
 * SecondarySpaceProducer request.
 */
internal val CardEventFactoryDefinition: Scope.(ParametersHolder) -> ClickEventProducer = {
    _ ->

    // 卡片事件工厂初始化
    CardEventFactory(
        androidContext(),
        get<DeviceAppConfigManagerApi>()
    )
}
