/*
 * Registers a UIDataRefreshMonitor under the DeviceEventSource type.
 */
package com.oplus.mydevices.injector

import app.core.DeviceEventSource
import com.heytap.mydevices.core.uidata.UIDataRefreshMonitor
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

object UIDataRefreshMonitorDefinition : ((Scope, ParametersHolder) -> DeviceEventSource) {
    override fun invoke(scope: Scope, parameters: ParametersHolder): DeviceEventSource {
        // The first argument is the Android Context given to Koin at startup; the last uses the
        // qualifier io, not ApplicationIOScope like the other definitions.
        return UIDataRefreshMonitor(scope.androidContext(), scope.get(), scope.get(), scope.get(named("io")))
    }
}
