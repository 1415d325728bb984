/*
 * Koin definition that constructs a TimeReceiver from the Android context and keeps its concrete
 * type as the bound type.
 */
package com.oplus.mydevices.injector

import org.koin.android.ext.koin.androidContext
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import kotlin.jvm.internal.Lambda
import org.koin.core.scope.Scope
import com.heytap.mydevices.core.receiver.TimeReceiver

internal object TimeReceiverDefinition : Lambda<TimeReceiver>(2), Function2<Scope, ParametersHolder, TimeReceiver> {

    override fun invoke(scope: Scope, parameterSet: ParametersHolder): TimeReceiver {
        // Creation fails if no Android context was given to Koin.
        return TimeReceiver(
            scope.androidContext()
        )
    }

}
