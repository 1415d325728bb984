/*
 * Creates an InitialDeviceReadyTracker with no constructor arguments; nothing is read from the
 * scope, so no dependency lookup can fail here.
 */
package com.oplus.mydevices.injector

import com.oplus.mydevices.quickapp.manager.InitialDeviceReadyTracker
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object InitialDeviceReadyTrackerDefinition : ((Scope, ParametersHolder) -> InitialDeviceReadyTracker) {
    override fun invoke(scope: Scope, parameters: ParametersHolder): InitialDeviceReadyTracker {
        return InitialDeviceReadyTracker()
    }
}
