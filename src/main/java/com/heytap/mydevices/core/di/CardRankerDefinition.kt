package com.heytap.mydevices.core.di

import app.core.CardRanker
import app.core.NoOpDeviceConnectionState
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Any request for CardRanker receives the no-op NoOpDeviceConnectionState, which needs no
 * dependencies.
 */
internal val CardRankerDefinition: Scope.(ParametersHolder) -> CardRanker = {
    _ ->

    NoOpDeviceConnectionState()
}
