/*
 * Koin definition that builds a DeviceAppPlugin with no dependencies and exposes it as
 * BtCardProvider.
 */
package com.oplus.mydevices.injector

import app.core.BtCardProvider
import app.core.DeviceAppPlugin
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import kotlin.jvm.internal.Lambda
import org.koin.core.scope.Scope

internal object DeviceAppPluginDefinition : Lambda<BtCardProvider>(2), Function2<Scope, ParametersHolder, BtCardProvider> {

    override fun invoke(scope: Scope, parameterSet: ParametersHolder): BtCardProvider {
        // Neither the scope nor the parameters are used.
        return DeviceAppPlugin()
    }

}
