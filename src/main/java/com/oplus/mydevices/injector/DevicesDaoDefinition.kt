/*
 * Koin definition that supplies the DevicesStore as a DevicesDao built on the Android context.
 */
package com.oplus.mydevices.injector

import org.koin.android.ext.koin.androidContext
import app.core.DevicesStore
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import kotlin.jvm.internal.Lambda
import org.koin.core.scope.Scope
import com.heytap.mydevices.core.persist.DevicesDao

internal object DevicesDaoDefinition : Lambda<DevicesStore>(2), Function2<Scope, ParametersHolder, DevicesStore> {

    override fun invoke(scope: Scope, parameterSet: ParametersHolder): DevicesStore {
        // androidContext() throws in Koin when no context was registered at startup.
        return DevicesDao(
            scope.androidContext()
        )
    }

}
