package com.oplus.mydevices.injector

import app.core.InjectionParameters
import app.core.OperationSource
import com.oplus.mydevices.data.OperationRepository
import org.koin.core.scope.Scope

// Koin factory definition
internal object OperationRepositoryFactory : Function2<Scope, InjectionParameters, OperationSource> {
    /**
     * The IPC manager comes from the scope, so it is the same one that definition hands to other
     * consumers.
     */
    override fun invoke(scope: Scope, parameters: InjectionParameters): OperationSource =
        OperationRepository(
            uiIpcManager = scope.get(),
        )
}
