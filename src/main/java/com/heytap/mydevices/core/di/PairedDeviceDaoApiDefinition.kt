/*
 * Supplies a Koin definition that backs PairedDeviceDaoApi with PairedDeviceDao.
 */
package com.heytap.mydevices.core.di

import app.core.AppDispatchers
import app.core.PairedDeviceDaoApi
import com.heytap.mydevices.core.paireddevice.PairedDeviceDao
import kotlin.jvm.internal.Lambda
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class PairedDeviceDaoApiDefinition : Lambda<PairedDeviceDaoApi>(2), Function2<Scope, ParametersHolder, PairedDeviceDaoApi> {

    companion object {
        @JvmField
        val INSTANCE = PairedDeviceDaoApiDefinition()
    }

    override fun invoke(scope: Scope, it: ParametersHolder): PairedDeviceDaoApi {
        // The dispatcher comes straight from AppDispatchers rather than from the scope, so
        // CoroutineDispatcher bindings in Koin, named or not, have no effect on this DAO.
        return PairedDeviceDao(scope.androidContext(), AppDispatchers.dispatcher())
    }
}
