package com.heytap.mydevices.core.di

import app.core.PanelDeviceStateProducer
import app.core.ExtraMapProducer
import app.core.SecondarySpaceProducer
import app.core.DeviceVisibilityManager
import app.core.ClickEventProducer
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Dependencies are resolved into locals first, then passed in constructor order: the extra map producer
 * goes before the state producer. This is the opposite of the order they are fetched in, and of
 * ClassicModeSpaceProducer's constructor.
 */
internal val SecondarySpaceProducerDefinition: Scope.(ParametersHolder) -> SecondarySpaceProducer = {
    _ ->

    // 次要空间提供者初始化
    val deviceVisibilityManager = get<DeviceVisibilityManager>()
    val panelDeviceStateProducer = get<PanelDeviceStateProducer>()
    val extraMapProducer = get<ExtraMapProducer>()
    val clickEventProducer = get<ClickEventProducer>()

    SecondarySpaceProducer(
        deviceVisibilityManager,
        extraMapProducer,
        panelDeviceStateProducer,
        clickEventProducer
    )
}
