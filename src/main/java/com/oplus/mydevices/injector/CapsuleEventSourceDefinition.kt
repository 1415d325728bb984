package com.oplus.mydevices.injector

import app.core.CapsuleEventSource
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object CapsuleEventSourceDefinition : (Scope, ParametersHolder) -> CapsuleEventSource {
    override fun invoke(scope: Scope, parameters: ParametersHolder): CapsuleEventSource {
        // The single argument resolves by declared type; lookup parameters are ignored.
        return CapsuleEventSource(
            scope.get()
        )
    }
}
