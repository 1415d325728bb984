/*
 * Binds CardSettingsActionApi to CardSettingsAction, whose two constructor arguments are resolved
 * by type from the scope; the supplied ParametersHolder goes unused.
 */
package com.oplus.mydevices.injector

import app.core.CardSettingsActionApi
import com.oplus.mydevices.settings.CardSettingsAction
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CardSettingsActionApiDefinition : Function2<Scope, ParametersHolder, CardSettingsActionApi> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): CardSettingsActionApi =
        CardSettingsAction(scope.get(), scope.get())
}
