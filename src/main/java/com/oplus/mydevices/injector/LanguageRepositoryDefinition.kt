/*
 * Koin definition that builds a LanguageRepository from the Android context, a DnsResultCallback
 * and a SmartEngineCompat, and exposes it as LanguageRepositoryApi.
 */
package com.oplus.mydevices.injector

import org.koin.android.ext.koin.androidContext
import app.core.DnsResultCallback
import kotlin.jvm.functions.Function2
import app.core.LanguageRepositoryApi
import org.koin.core.parameter.ParametersHolder
import kotlin.jvm.internal.Lambda
import org.koin.core.scope.Scope
import com.heytap.mydevices.common.utils.SmartEngineCompat
import com.heytap.mydevices.core.language.LanguageRepository

internal object LanguageRepositoryDefinition : Lambda<LanguageRepositoryApi>(2), Function2<Scope, ParametersHolder, LanguageRepositoryApi> {

    override fun invoke(scope: Scope, parameterSet: ParametersHolder): LanguageRepositoryApi {
        // Dependencies resolve in argument order, and the first missing one stops creation with a
        // Koin error.
        return LanguageRepository(
            scope.androidContext(),
            scope.get<DnsResultCallback>(),
            scope.get<SmartEngineCompat>(),
        )
    }

}
