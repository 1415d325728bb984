/*
 * Supplies a Koin definition that builds the AutoConnectLimit binding as an AutoConnectLimiter,
 * pulling its collaborators from the scope each time invoke runs.
 */
package com.heytap.mydevices.core.di

import app.core.AudioMonitor
import app.core.AutoConnectLimit
import app.core.BtProfileManager
import app.core.PairedDeviceUsecase
import com.heytap.mydevices.core.linkages.connector.AutoConnectLimiter
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.CoroutineDispatcher
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class AutoConnectLimitDefinition : Lambda<AutoConnectLimit>(2), Function2<Scope, ParametersHolder, AutoConnectLimit> {

    companion object {
        @JvmField
        val INSTANCE = AutoConnectLimitDefinition()
    }

    override fun invoke(scope: Scope, it: ParametersHolder): AutoConnectLimit {
        // The dispatcher is looked up with no qualifier, unlike the named("default") lookups in
        // BundleTransportDefinition and MultiLinkageConnectorDefinition, so it resolves a separate
        // binding; if any of these types has no definition, Koin throws here.
        return AutoConnectLimiter(scope.androidContext(), scope.get<PairedDeviceUsecase>(PairedDeviceUsecase::class, null, null), scope.get<BtProfileManager>(BtProfileManager::class, null, null), scope.get<AudioMonitor>(AudioMonitor::class, null, null), scope.get<CoroutineDispatcher>(CoroutineDispatcher::class, null, null))
    }
}
