/*
 * Koin definition function that exposes UiIpcManager as a UIServiceIpcManager wrapped around a
 * UiServiceConnManager built from the Android context.
 */
package com.heytap.mydevices.core.di

import org.koin.core.parameter.ParametersHolder
import org.koin.android.ext.koin.androidContext
import app.core.UiIpcManager
import app.core.UiServiceConnManager
import com.heytap.mydevices.core.ipc.service.UIServiceIpcManager
import org.koin.core.scope.Scope

internal object UiIpcManagerFactory : Function2<Scope, ParametersHolder, UiIpcManager> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): UiIpcManager {
        // The connection manager is constructed here, not resolved from the scope.
        return UIServiceIpcManager(UiServiceConnManager(scope.androidContext()))
    }
}
