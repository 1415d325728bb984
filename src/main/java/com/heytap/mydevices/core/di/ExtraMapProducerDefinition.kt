package com.heytap.mydevices.core.di

import app.core.ExtraMapProducer
import app.core.NoOpExtraMapProducer
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * ExtraMapProducer resolves to a no-op implementation with no dependencies.
 */
internal val ExtraMapProducerDefinition: Scope.(ParametersHolder) -> ExtraMapProducer = {
    _ ->

    NoOpExtraMapProducer()
}
