/*
 * Serves OpDeviceSdkApi through OpDeviceSdkProxy, constructed from two scope-resolved dependencies
 * matched by type; each invocation of this factory creates a new proxy.
 */
package com.oplus.mydevices.injector

import app.core.OpDeviceSdkApi
import com.oplus.mydevices.opsynergy.OpDeviceSdkProxy
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object OpDeviceSdkApiDefinition : Function2<Scope, ParametersHolder, OpDeviceSdkApi> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): OpDeviceSdkApi =
        OpDeviceSdkProxy(scope.get(), scope.get())
}
