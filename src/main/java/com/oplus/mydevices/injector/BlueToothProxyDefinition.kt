package com.oplus.mydevices.injector

import app.core.BlueToothProxy2
import com.oplus.mydevices.BlueToothProxy
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object BlueToothProxyDefinition : (Scope, ParametersHolder) -> BlueToothProxy2 {
    override fun invoke(scope: Scope, parameters: ParametersHolder): BlueToothProxy2 {
        // Both constructor arguments resolve by their declared types; lookup parameters are
        // ignored.
        return BlueToothProxy(
            scope.get(),
            scope.get()
        )
    }
}
