package com.heytap.mydevices.core.di

import app.core.PanelDeviceStateProducer
import app.core.DeviceEventSink
import app.core.SecondarySpaceProducer
import app.core.DeviceVisibilityManager
import app.core.ListSource
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Dependencies are resolved into locals first, then passed in constructor order: the event sink
 * goes before the state producer. This is the opposite of the order they are fetched in, and of
 * ClassicModeSpaceProducer's constructor.
 */
internal val SecondarySpaceProducerDefinition: Scope.(ParametersHolder) -> SecondarySpaceProducer = {
    _ ->

    // 次要空间提供者初始化
    val deviceVisibilityManager = get<DeviceVisibilityManager>()
    val panelDeviceStateProducer = get<PanelDeviceStateProducer>()
    val eventSink = get<DeviceEventSink>()
    val listSource = get<ListSource>()

    SecondarySpaceProducer(
        deviceVisibilityManager,
        eventSink,
        panelDeviceStateProducer,
        listSource
    )
}
