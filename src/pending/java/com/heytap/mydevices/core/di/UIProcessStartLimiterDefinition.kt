package com.heytap.mydevices.core.di

import app.core.AndroidContextHelper
import app.AppDispatchers
import app.core.CardSettingsStore
import app.core.UiIpcManager
import app.core.UIProcessStartLimiter2
import com.heytap.mydevices.core.controlcenter.UIProcessStartLimiter
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Bound as UIProcessStartLimiter2, the type ControlCenterManager requests. The dispatcher comes
 * from AppDispatchers, not from this scope.
 */
internal val UIProcessStartLimiterDefinition: Scope.(ParametersHolder) -> UIProcessStartLimiter2 = {
    _ ->

    UIProcessStartLimiter(
        AndroidContextHelper.context(this),
        get<CardSettingsStore>(),
        get<UiIpcManager>(),
        AppDispatchers.dispatcher()
    )
}
