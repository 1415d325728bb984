/*
 * Koin definition that builds a new SmartEngineCompat with no dependencies; the scope and
 * parameters it receives go unused.
 */
package com.oplus.mydevices.injector

import com.heytap.mydevices.common.utils.SmartEngineCompat
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object SmartEngineCompatDefinition : (Scope, ParametersHolder) -> SmartEngineCompat {
    override fun invoke(scope: Scope, parameters: ParametersHolder): SmartEngineCompat {
        return SmartEngineCompat()
    }
}
