/*
 * Koin definition function that creates a BusinessSauUpdateManager with no constructor arguments.
 */
package com.oplus.mydevices.injector

import app.core.BusinessSauUpdateManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object BusinessSauUpdateManagerDefinition : Function2<Scope, ParametersHolder, BusinessSauUpdateManager> {
    /**
     * Scope and parameters go unused, and each call returns a new instance.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): BusinessSauUpdateManager =
        BusinessSauUpdateManager()
}
