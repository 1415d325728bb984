/*
 * Koin definition that assembles the PairedDeviceStore from source objects. PairedDeviceDbSource,
 * PairedDeviceRemoteSource and PairedDeviceSpSource are built here on each invocation, around the
 * DAO, the account device action and the card settings store, rather than resolved from Koin.
 */
package com.oplus.mydevices.injector

import app.core.AccountAction
import app.core.AccountDeviceAction
import org.koin.android.ext.koin.androidContext
import app.core.CardSettingsStore
import kotlin.jvm.functions.Function2
import app.core.PairedDeviceDaoApi
import app.core.PairedDeviceDbSource
import app.core.PairedDeviceRemoteSource
import app.core.PairedDeviceStore
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.CoroutineDispatcher
import org.koin.core.scope.Scope
import com.heytap.mydevices.core.paireddevice.PairedDeviceRepository
import com.heytap.mydevices.core.paireddevice.source.PairedDeviceSpSource

/**
 * Bound as PairedDeviceStore. It resolves five beans and wraps three of them before construction.
 */
internal object PairedDeviceRepositoryDefinition :
    Lambda<PairedDeviceStore>(2),
    Function2<Scope, ParametersHolder, PairedDeviceStore> {

    override fun invoke(scope: Scope, parameterSet: ParametersHolder): PairedDeviceStore {
        // The dispatcher uses the "io" qualifier, the same one
        // CardProductWhiteListConfigDefinition and ProductCardModelConfigDefinition request, so
        // all three look up the same qualified definition.
        return PairedDeviceRepository(
            scope.androidContext(),
            PairedDeviceDbSource(scope.get<PairedDeviceDaoApi>()),
            PairedDeviceRemoteSource(scope.get<AccountDeviceAction>()),
            PairedDeviceSpSource(scope.get<CardSettingsStore>()),
            scope.get<AccountAction>(),
            scope.get<CoroutineDispatcher>(qualifier = named("io"))
        )
    }

}
