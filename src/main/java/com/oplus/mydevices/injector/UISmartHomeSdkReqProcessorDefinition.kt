/*
 * Creates UISmartHomeSdkReqProcessor from two dependencies resolved by their constructor parameter
 * types and returns the concrete class; parameters passed at resolution are not read.
 */
package com.oplus.mydevices.injector

import com.oplus.mydevices.service.processor.UISmartHomeSdkReqProcessor
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object UISmartHomeSdkReqProcessorDefinition : Function2<Scope, ParametersHolder, UISmartHomeSdkReqProcessor> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): UISmartHomeSdkReqProcessor =
        UISmartHomeSdkReqProcessor(scope.get(), scope.get())
}
