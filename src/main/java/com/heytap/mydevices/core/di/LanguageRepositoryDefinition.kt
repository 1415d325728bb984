package com.heytap.mydevices.core.di

import org.koin.android.ext.koin.androidContext
import app.core.LanguageRepositoryApi
import app.core.DnsResultCallback
import com.heytap.mydevices.common.utils.SmartEngineCompat
import com.heytap.mydevices.core.language.LanguageRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * LanguageRepository is exposed only as LanguageRepositoryApi, so it cannot be requested by its own
 * type.
 */
internal val LanguageRepositoryDefinition: Scope.(ParametersHolder) -> LanguageRepositoryApi = {
    _ ->

    LanguageRepository(androidContext(), get<DnsResultCallback>(), get<SmartEngineCompat>())
}
