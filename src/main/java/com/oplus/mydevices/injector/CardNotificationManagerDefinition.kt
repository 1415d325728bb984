/*
 * Creates a CardNotificationManager with no constructor arguments, so this definition reads
 * nothing from the scope or the parameters.
 */
package com.oplus.mydevices.injector

import app.core.CardNotificationManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object CardNotificationManagerDefinition : ((Scope, ParametersHolder) -> CardNotificationManager) {
    override fun invoke(scope: Scope, parameters: ParametersHolder): CardNotificationManager {
        return CardNotificationManager()
    }
}
