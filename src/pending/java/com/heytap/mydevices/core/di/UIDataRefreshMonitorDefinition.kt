package com.heytap.mydevices.core.di

import app.core.AndroidContextHelper
import app.AppDispatchers
import app.core.CardsRequestSource
import app.core.DeviceEventSource
import com.heytap.mydevices.common.utils.SmartEngineCompat
import com.heytap.mydevices.core.uidata.UIDataRefreshMonitor
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * UIDataRefreshMonitor is exposed only as DeviceEventSource. It needs CardsRequestSource and
 * SmartEngineCompat bindings in this scope.
 */
internal val UIDataRefreshMonitorDefinition: Scope.(ParametersHolder) -> DeviceEventSource = {
    _ ->

    UIDataRefreshMonitor(
        AndroidContextHelper.context(this),
        get<CardsRequestSource>(),
        get<SmartEngineCompat>(),
        AppDispatchers.dispatcher()
    )
}
