/*
 * Koin definition that binds ProcessManager to a UIProcessManager built from the Android context
 * and the dispatcher qualified as "default".
 */
package com.oplus.mydevices.injector

import org.koin.android.ext.koin.androidContext
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import app.core.ProcessManager
import org.koin.core.qualifier.named
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.CoroutineDispatcher
import org.koin.core.scope.Scope
import com.oplus.mydevices.process.UIProcessManager

internal object UIProcessManagerDefinition : Lambda<ProcessManager>(2), Function2<Scope, ParametersHolder, ProcessManager> {

    override fun invoke(scope: Scope, parameterSet: ParametersHolder): ProcessManager {
        // The other definitions here request "io", but this one needs a separate binding under
        // "default".
        return UIProcessManager(
            scope.androidContext(),
            scope.get<CoroutineDispatcher>(qualifier = named("default"))
        )
    }

}
