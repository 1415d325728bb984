/*
 * Supplies a Koin definition that exposes ProviderCallProcessor as the BundleTransport binding,
 * wiring it to paired-device, linkage and control-center managers and a dispatcher.
 */
package com.heytap.mydevices.core.di

import android.content.Context
import app.core.BundleTransport
import app.core.ControlCenterManagerApi
import app.core.LinkageManagerApi
import app.core.PairedDeviceUsecase
import com.heytap.mydevices.core.export.ProviderCallProcessor
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.CoroutineDispatcher
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal class BundleTransportDefinition : Lambda<BundleTransport>(2), Function2<Scope, ParametersHolder, BundleTransport> {

    companion object {
        @JvmField
        val INSTANCE = BundleTransportDefinition()
    }

    override fun invoke(scope: Scope, it: ParametersHolder): BundleTransport {
        // Context comes from a plain get<Context>() rather than androidContext(), so it uses
        // whatever Context is bound in the graph, and the dispatcher must be registered under the
        // name "default".
        return ProviderCallProcessor(scope.get<Context>(Context::class, null, null), scope.get<PairedDeviceUsecase>(PairedDeviceUsecase::class, null, null), scope.get<LinkageManagerApi>(LinkageManagerApi::class, null, null), scope.get<ControlCenterManagerApi>(ControlCenterManagerApi::class, null, null), scope.get<CoroutineDispatcher>(CoroutineDispatcher::class, named("default"), null))
    }
}
