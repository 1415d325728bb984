/*
 * Creates a CardDataManager whose five constructor arguments are all fetched from the Koin scope
 * by their declared types.
 */
package com.oplus.mydevices.injector

import com.oplus.mydevices.quickapp.manager.CardDataManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object CardDataManagerDefinition : ((Scope, ParametersHolder) -> CardDataManager) {
    override fun invoke(scope: Scope, parameters: ParametersHolder): CardDataManager {
        // Every get throws when nothing matches, so all five dependencies must have definitions.
        return CardDataManager(
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get()
        )
    }
}
