package com.heytap.mydevices.core.di

import org.koin.android.ext.koin.androidContext
import app.core.AppDispatchers
import app.core.LanguageUsecase
import app.core.DeviceEventSource
import com.heytap.mydevices.common.utils.SmartEngineCompat
import com.heytap.mydevices.core.uidata.UIDataRefreshMonitor
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * UIDataRefreshMonitor is exposed only as DeviceEventSource. It needs LanguageUsecase and
 * SmartEngineCompat bindings in this scope.
 */
internal val UIDataRefreshMonitorDefinition: Scope.(ParametersHolder) -> DeviceEventSource = {
    _ ->

    UIDataRefreshMonitor(
        androidContext(),
        get<LanguageUsecase>(),
        get<SmartEngineCompat>(),
        AppDispatchers.dispatcher()
    )
}
