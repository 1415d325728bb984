package com.heytap.mydevices.core.di

import app.core.AndroidContextHelper
import app.AppDispatchers
import app.core.AudioMonitor
import com.heytap.mydevices.core.linkages.AudioPlaybackMonitor
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * The dispatcher comes straight from AppDispatchers rather than from this scope, so a
 * CoroutineDispatcher binding has no effect here.
 */
internal val AudioMonitorDefinition: Scope.(ParametersHolder) -> AudioMonitor = {
    _ ->
    AudioPlaybackMonitor(AndroidContextHelper.context(this), AppDispatchers.dispatcher())
}
