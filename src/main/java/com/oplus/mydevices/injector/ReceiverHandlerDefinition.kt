/*
 * Koin definition that creates a ReceiverHandler with no arguments and exposes it as
 * BtCardProvider.
 */
package com.oplus.mydevices.injector

import app.core.BtCardProvider
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import app.core.ReceiverHandler
import kotlin.jvm.internal.Lambda
import org.koin.core.scope.Scope

internal object ReceiverHandlerDefinition : Lambda<BtCardProvider>(2), Function2<Scope, ParametersHolder, BtCardProvider> {

    override fun invoke(scope: Scope, parameterSet: ParametersHolder): BtCardProvider {
        // The scope and parameters go unused, and nothing is resolved.
        return ReceiverHandler()
    }

}
