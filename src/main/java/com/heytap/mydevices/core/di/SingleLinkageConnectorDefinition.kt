/*
 * Supplies a Koin definition that builds SingleLinkageConnector from the Android context and four
 * scope bindings.
 */
package com.heytap.mydevices.core.di

import app.core.AgentManager
import app.core.BtProfileManager
import app.core.DeviceRegistry
import app.core.LinkageDispatcher
import app.core.SingleLinkageConnector
import kotlin.jvm.internal.Lambda
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class SingleLinkageConnectorDefinition : Lambda<SingleLinkageConnector>(2), Function2<Scope, ParametersHolder, SingleLinkageConnector> {

    companion object {
        @JvmField
        val INSTANCE = SingleLinkageConnectorDefinition()
    }

    /**
     * Unlike MultiLinkageConnector, it takes AgentManager but no dispatcher, auto-connect limit or
     * audio monitor, so building only the single connector touches none of those bindings.
     */
    override fun invoke(scope: Scope, it: ParametersHolder): SingleLinkageConnector {
        // DeviceRegistry here is a different type from LinkageManagerApi; all five dependencies
        // resolve without qualifier.
        return SingleLinkageConnector(scope.androidContext(), scope.get<BtProfileManager>(BtProfileManager::class, null, null), scope.get<AgentManager>(AgentManager::class, null, null), scope.get<DeviceRegistry>(DeviceRegistry::class, null, null), scope.get<LinkageDispatcher>(LinkageDispatcher::class, null, null))
    }
}
