/*
 * Provides PairedDeviceDaoApi as a PairedDeviceDao.
 */
package com.oplus.mydevices.injector

import app.core.PairedDeviceDaoApi
import com.heytap.mydevices.core.paireddevice.PairedDeviceDao
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object PairedDeviceDaoApiDefinition : Function2<Scope, ParametersHolder, PairedDeviceDaoApi> {
    /**
     * The Android context comes from the context registered with Koin, and the second argument is
     * the definition registered under the "io" qualifier, not an unqualified one of that type.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): PairedDeviceDaoApi =
        PairedDeviceDao(scope.androidContext(), scope.get(named("io")))
}
