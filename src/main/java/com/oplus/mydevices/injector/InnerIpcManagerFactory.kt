/*
 * Builds the UI IPC manager for Koin: an InnerIpcManager over a new service connection manager
 * created from the Android context, plus the "io"-qualified dispatcher.
 */
package com.oplus.mydevices.injector

import org.koin.android.ext.koin.androidContext
import app.core.CoreServiceConnManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import app.core.UiIpcManager
import com.oplus.mydevices.deviceui.ipc.InnerIpcManager
import kotlinx.coroutines.CoroutineDispatcher
import org.koin.core.scope.Scope

// Koin single definition; the dispatcher is resolved under the "io" qualifier
internal object InnerIpcManagerFactory : Function2<Scope, ParametersHolder, UiIpcManager> {
    /**
     * The qualifier must match a dispatcher binding named "io"; an unqualified CoroutineDispatcher
     * would not satisfy this lookup.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): UiIpcManager =
        InnerIpcManager(
            serviceConnManager = CoreServiceConnManager(
                context = scope.androidContext(),
            ),
            ioDispatcher = scope.get<CoroutineDispatcher>(named("io")),
        )
}
