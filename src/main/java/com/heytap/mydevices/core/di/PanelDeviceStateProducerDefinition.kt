package com.heytap.mydevices.core.di

import app.core.PanelDeviceStateProducer
import app.core.NoOpPanelDeviceStateProducer
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Any request for PanelDeviceStateProducer receives the no-op NoOpPanelDeviceStateProducer, which needs no
 * dependencies.
 */
internal val PanelDeviceStateProducerDefinition: Scope.(ParametersHolder) -> PanelDeviceStateProducer = {
    _ ->

    NoOpPanelDeviceStateProducer()
}
