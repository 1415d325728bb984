package com.heytap.mydevices.core.di

import org.koin.android.ext.koin.androidContext
import app.core.PanelDeviceStateProducer
import app.core.ClassicModeSpaceProducer
import app.core.ExtraMapProducer
import app.core.DeviceVisibilityManager
import app.core.ClickEventProducer
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * The constructor takes the state producer before the extra map producer, the reverse of SecondarySpaceProducer. The
 * named type arguments keep each slot bound to the intended dependency.
 */
internal val ClassicModeSpaceProducerDefinition: Scope.(ParametersHolder) -> ClassicModeSpaceProducer = {
    _ ->

    ClassicModeSpaceProducer(
        androidContext(),
        get<DeviceVisibilityManager>(),
        get<PanelDeviceStateProducer>(), get<ExtraMapProducer>(), get<ClickEventProducer>()
    )
}
