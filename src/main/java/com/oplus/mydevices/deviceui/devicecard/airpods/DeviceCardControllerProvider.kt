/*
 * Turns a Koin lookup into a no-argument factory that resolves a DeviceCardController, using the
 * stored qualifier and parameters, from the Koin instance reachable through the component
 * callbacks.
 */
package com.oplus.mydevices.deviceui.devicecard.airpods

import android.content.ComponentCallbacks
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import app.core.DeviceCardController

private class DeviceCardControllerProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> DeviceCardController {

    override fun invoke(): DeviceCardController {
        // Nothing is cached here, so each invoke asks Koin again and the definition's own scope
        // decides whether the same instance comes back.
        return callbacks.getKoin()
            .get(qualifier = qualifier, parameters = parameters)
    }
}
