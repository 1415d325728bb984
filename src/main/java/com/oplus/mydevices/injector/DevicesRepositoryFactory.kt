/*
 * Assembles the device repository for Koin by building its local and remote data sources inline,
 * so neither source is itself a Koin binding here.
 */
package com.oplus.mydevices.injector

import app.core.DeviceRepository
import org.koin.core.parameter.ParametersHolder
import com.oplus.mydevices.data.DevicesRepository
import com.oplus.mydevices.data.source.DevicesLocalDataSource
import com.oplus.mydevices.data.source.DevicesRemoteDataSource
import org.koin.core.scope.Scope

// Koin single definition
internal object DevicesRepositoryFactory : Function2<Scope, ParametersHolder, DeviceRepository> {
    /**
     * The local source takes database, settings, product whitelist and state checker dependencies;
     * the remote source takes the inner IPC manager and device app config.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): DeviceRepository =
        DevicesRepository(
            localDataSource =
            DevicesLocalDataSource(
                devicesDbUsecase = scope.get(),
                settingsUseCase = scope.get(),
                productWhiteListConfig = scope.get(),
                stateChecker = scope.get(),
            ),
            remoteDataSource =
            DevicesRemoteDataSource(
                innerIpcManager = scope.get(),
                deviceAppConfig = scope.get(),
            ),
        )
}
