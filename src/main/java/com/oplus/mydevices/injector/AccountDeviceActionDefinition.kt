/*
 * Builds the AccountDeviceAction implementation by wrapping UIAccountDeviceAction around one
 * dependency resolved by type from the calling scope; call parameters are ignored.
 */
package com.oplus.mydevices.injector

import app.core.AccountDeviceAction
import com.oplus.mydevices.action.UIAccountDeviceAction
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object AccountDeviceActionDefinition : Function2<Scope, ParametersHolder, AccountDeviceAction> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): AccountDeviceAction =
        UIAccountDeviceAction(scope.get())
}
