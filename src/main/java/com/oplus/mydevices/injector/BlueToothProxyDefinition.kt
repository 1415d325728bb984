/*
 * Koin definition that supplies BlueToothProxy wherever BlueToothProxyApi is requested. It builds
 * the proxy from two dependencies that the scope resolves by the constructor's parameter types,
 * and it ignores any passed parameters.
 */
package com.oplus.mydevices.injector

import app.core.BlueToothProxyApi
import com.oplus.mydevices.BlueToothProxy
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object BlueToothProxyDefinition : (Scope, ParametersHolder) -> BlueToothProxyApi {
    override fun invoke(scope: Scope, parameters: ParametersHolder): BlueToothProxyApi {
        return BlueToothProxy(
            scope.get(),
            scope.get()
        )
    }
}
