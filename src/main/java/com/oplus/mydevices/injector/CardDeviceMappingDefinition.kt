/*
 * Supplies a new CardDeviceMappingHandler under the CardDeviceMapping type, taking nothing from
 * the scope, so there are no dependencies to resolve.
 */
package com.oplus.mydevices.injector

import app.core.CardDeviceMapping
import app.core.CardDeviceMappingHandler
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object CardDeviceMappingDefinition : ((Scope, ParametersHolder) -> CardDeviceMapping) {
    override fun invoke(scope: Scope, parameters: ParametersHolder): CardDeviceMapping {
        return CardDeviceMappingHandler()
    }
}
