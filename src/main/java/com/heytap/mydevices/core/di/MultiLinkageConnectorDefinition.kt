/*
 * Supplies a Koin definition that builds MultiLinkageConnector. Its set of collaborators is the
 * widest in this package: Bluetooth profiles, device registry, capsule actions, auto-connect
 * limits, active-switch policy, linkage dispatch, audio monitoring and a dispatcher.
 */
package com.heytap.mydevices.core.di

import app.core.ActiveSwitchPolicy
import app.core.AudioMonitor
import app.core.AutoConnectLimit
import app.core.BtProfileManager
import app.core.CapsuleAction
import app.core.DeviceRegistry
import app.core.LinkageDispatcher
import com.heytap.mydevices.core.linkages.connector.MultiLinkageConnector
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.CoroutineDispatcher
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal class MultiLinkageConnectorDefinition : Lambda<MultiLinkageConnector>(2), Function2<Scope, ParametersHolder, MultiLinkageConnector> {

    companion object {
        @JvmField
        val INSTANCE = MultiLinkageConnectorDefinition()
    }

    override fun invoke(scope: Scope, it: ParametersHolder): MultiLinkageConnector {
        // AutoConnectLimit is resolved through its interface, so it gets whatever definition is
        // bound for it, such as AutoConnectLimitDefinition, which itself asks for BtProfileManager
        // and AudioMonitor. The dispatcher here uses the "default" qualifier, unlike the
        // unqualified one in AutoConnectLimitDefinition.
        return MultiLinkageConnector(scope.androidContext(), scope.get<BtProfileManager>(BtProfileManager::class, null, null), scope.get<DeviceRegistry>(DeviceRegistry::class, null, null), scope.get<CapsuleAction>(CapsuleAction::class, null, null), scope.get<AutoConnectLimit>(AutoConnectLimit::class, null, null), scope.get<ActiveSwitchPolicy>(ActiveSwitchPolicy::class, null, null), scope.get<LinkageDispatcher>(LinkageDispatcher::class, null, null), scope.get<AudioMonitor>(AudioMonitor::class, null, null), scope.get<CoroutineDispatcher>(CoroutineDispatcher::class, named("default"), null))
    }
}
