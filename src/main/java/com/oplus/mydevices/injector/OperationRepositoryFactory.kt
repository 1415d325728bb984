/*
 * Supplies OperationSource as an OperationRepository backed by the inner IPC manager resolved from
 * the scope.
 */
package com.oplus.mydevices.injector

import org.koin.core.parameter.ParametersHolder
import app.core.OperationSource
import com.oplus.mydevices.data.OperationRepository
import org.koin.core.scope.Scope

// Koin factory definition
internal object OperationRepositoryFactory : Function2<Scope, ParametersHolder, OperationSource> {
    /**
     * A new repository is created per call.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): OperationSource =
        OperationRepository(
            innerIpcManager = scope.get(),
        )
}
