/*
 * Supplies a Koin definition that implements CoreDeviceManager with RemoteCallProcessor, combining
 * the linkage, paired-device and agent managers from the scope.
 */
package com.heytap.mydevices.core.di

import app.core.AgentManager
import app.core.CoreDeviceManager
import app.core.PairedDeviceManagerApi
import app.core.LinkageManagerApi
import app.core.RemoteCallProcessor
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class CoreDeviceManagerDefinition : Lambda<CoreDeviceManager>(2), Function2<Scope, ParametersHolder, CoreDeviceManager> {

    companion object {
        @JvmField
        val INSTANCE = CoreDeviceManagerDefinition()
    }

    override fun invoke(scope: Scope, it: ParametersHolder): CoreDeviceManager {
        // Arguments are evaluated left to right, so if several bindings are missing, Koin reports
        // the first one in this order.
        return RemoteCallProcessor(scope.get<LinkageManagerApi>(LinkageManagerApi::class, null, null), scope.get<PairedDeviceManagerApi>(PairedDeviceManagerApi::class, null, null), scope.get<AgentManager>(AgentManager::class, null, null))
    }
}
