/*
 * Koin definition that returns a new IpeDeviceControl, typed as BtCardProvider, without resolving
 * anything from the scope.
 */
package com.oplus.mydevices.injector

import app.core.BtCardProvider
import kotlin.jvm.functions.Function2
import app.core.IpeDeviceControl
import org.koin.core.parameter.ParametersHolder
import kotlin.jvm.internal.Lambda
import org.koin.core.scope.Scope

internal object IpeDeviceControlDefinition : Lambda<BtCardProvider>(2), Function2<Scope, ParametersHolder, BtCardProvider> {

    override fun invoke(scope: Scope, parameterSet: ParametersHolder): BtCardProvider {
        // Its parameters are ignored, so arguments passed at injection time have no effect.
        return IpeDeviceControl()
    }

}
