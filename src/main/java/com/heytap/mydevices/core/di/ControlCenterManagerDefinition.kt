package com.heytap.mydevices.core.di

import org.koin.android.ext.koin.androidContext
import app.core.CardModelConfig
import app.core.CardsService
import app.core.ControlCenterManagerApi
import app.core.DeviceFlagStore
import app.core.DeviceIconConverterApi
import app.core.DeviceManager
import app.core.DeviceRegistry
import app.core.DeviceVisibilityManager
import app.core.UIProcessStartLimiterApi
import app.core.LanguageUsecase
import com.heytap.mydevices.core.controlcenter.ControlCenterManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Ten dependencies, passed in the order the ControlCenterManager constructor expects. Resolution
 * fails if any of these types has no binding in this scope. UIProcessStartLimiterApi, CardsService,
 * CardModelConfig and DeviceIconConverterApi are supplied by definitions in this package.
 */
internal val ControlCenterManagerDefinition: Scope.(ParametersHolder) -> ControlCenterManagerApi = {
    _ ->

    ControlCenterManager(androidContext(), get<DeviceRegistry>(),
        get<DeviceVisibilityManager>(),
        get<LanguageUsecase>(),
        get<DeviceManager>(),
        get<CardModelConfig>(),
        get<UIProcessStartLimiterApi>(),
        get<CardsService>(),
        get<DeviceFlagStore>(), get<DeviceIconConverterApi>())
}
