/*
 * A Koin definition function that builds the linkage device processor from two unqualified
 * bindings in the resolving scope, ignoring any resolution parameters.
 */
package com.heytap.mydevices.core.di

import app.core.BtProfileManager
import app.core.LinkageDeviceProcessorApi
import app.core.DeviceRegistry
import app.core.LinkageDeviceProcessor
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Supplies LinkageDeviceProcessorApi as LinkageDeviceProcessor.
 */
internal class LinkageDeviceProcessorApiDefinition : Lambda<LinkageDeviceProcessorApi>(2), Function2<Scope, ParametersHolder, LinkageDeviceProcessorApi> {

    /**
     * One shared instance is enough because invoke keeps no state; each call still returns a new
     * LinkageDeviceProcessor.
     */
    companion object {
        @JvmField
        val INSTANCE = LinkageDeviceProcessorApiDefinition()
    }

    override fun invoke(scope: Scope, it: ParametersHolder): LinkageDeviceProcessorApi {
        // Both dependencies resolve without qualifier; DeviceRegistry here is distinct from
        // LinkageManagerApi.
        return LinkageDeviceProcessor(scope.get<DeviceRegistry>(DeviceRegistry::class, null, null), scope.get<BtProfileManager>(BtProfileManager::class, null, null))
    }
}
