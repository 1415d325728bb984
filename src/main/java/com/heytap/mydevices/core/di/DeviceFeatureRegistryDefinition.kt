package com.heytap.mydevices.core.di

import app.core.BtProfileManager
import app.core.DeviceFeatureRegistry
import app.core.DeviceRegistry
import app.core.LinkageDeviceProcessor
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Supplies DeviceFeatureRegistry as LinkageDeviceProcessor.
 */
internal class DeviceFeatureRegistryDefinition : Lambda<DeviceFeatureRegistry>(2), Function2<Scope, ParametersHolder, DeviceFeatureRegistry> {

    companion object {
        @JvmField
        val INSTANCE = DeviceFeatureRegistryDefinition()
    }

    override fun invoke(scope: Scope, it: ParametersHolder): DeviceFeatureRegistry {
        // Both dependencies resolve without qualifier; DeviceRegistry here is distinct from
        // LinkageManagerApi.
        return LinkageDeviceProcessor(scope.get<DeviceRegistry>(DeviceRegistry::class, null, null), scope.get<BtProfileManager>(BtProfileManager::class, null, null))
    }
}
