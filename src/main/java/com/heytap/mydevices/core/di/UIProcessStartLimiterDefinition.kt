package com.heytap.mydevices.core.di

import org.koin.android.ext.koin.androidContext
import app.core.AppDispatchers
import app.core.CardSettingsStore
import app.core.UiIpcManager
import app.core.UIProcessStartLimiterApi
import com.heytap.mydevices.core.controlcenter.UIProcessStartLimiter
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Bound as UIProcessStartLimiterApi, the type ControlCenterManager requests. The dispatcher comes
 * from AppDispatchers, not from this scope.
 */
internal val UIProcessStartLimiterDefinition: Scope.(ParametersHolder) -> UIProcessStartLimiterApi = {
    _ ->

    UIProcessStartLimiter(
        androidContext(),
        get<CardSettingsStore>(),
        get<UiIpcManager>(),
        AppDispatchers.dispatcher()
    )
}
