/*
 * Supplies a Koin definition that backs DevicesStore with DevicesDao, which needs only the Android
 * context.
 */
package com.heytap.mydevices.core.di

import app.core.DevicesStore
import com.heytap.mydevices.core.persist.DevicesDao
import kotlin.jvm.internal.Lambda
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class DevicesStoreDefinition : Lambda<DevicesStore>(2), Function2<Scope, ParametersHolder, DevicesStore> {

    companion object {
        @JvmField
        val INSTANCE = DevicesStoreDefinition()
    }

    override fun invoke(scope: Scope, it: ParametersHolder): DevicesStore {
        // No other bindings are looked up, so this definition depends on nothing in the graph
        // beyond the Android context.
        return DevicesDao(scope.androidContext())
    }
}
