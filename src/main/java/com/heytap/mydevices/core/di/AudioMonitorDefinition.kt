/*
 * Supplies the AudioMonitor binding as an AudioPlaybackMonitor, built from the Android context and
 * the AppDispatchers dispatcher, not from this scope.
 */
package com.heytap.mydevices.core.di

import org.koin.android.ext.koin.androidContext
import app.core.AppDispatchers
import app.core.AudioMonitor
import com.heytap.mydevices.core.linkages.AudioPlaybackMonitor
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val AudioMonitorDefinition: Scope.(ParametersHolder) -> AudioMonitor = {
    _ ->
    AudioPlaybackMonitor(androidContext(), AppDispatchers.dispatcher())
}
