package com.heytap.mydevices.core.di

import org.koin.android.ext.koin.androidContext
import app.core.AppDispatchers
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
        androidContext(),
        get<CardSettingsStore>(),
        get<UiIpcManager>(),
        AppDispatchers.dispatcher()
    )
}
