/*
 * Koin definition function that constructs a SmartEngineCompat with no arguments, reading neither
 * the scope nor the passed parameters.
 */
package com.heytap.mydevices.core.di

import org.koin.core.parameter.ParametersHolder
import com.heytap.mydevices.common.utils.SmartEngineCompat
import org.koin.core.scope.Scope

internal object SmartEngineCompatFactory : Function2<Scope, ParametersHolder, SmartEngineCompat> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): SmartEngineCompat {
        return SmartEngineCompat()
    }
}
