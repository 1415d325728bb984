/*
 * Builds the CardsService binding as a CardsProxyManager.
 */
package com.heytap.mydevices.core.di

import app.core.AgentManager
import org.koin.android.ext.koin.androidContext
import app.core.CardsProxyManager
import app.core.CardsService
import app.core.DeviceRegistry
import app.core.KeepAliveManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * DeviceRegistry, AgentManager and KeepAliveManager are resolved from this scope in constructor
 * order, and resolution fails if any of them has no binding.
 */
internal val CardsProxyManagerDefinition: Scope.(ParametersHolder) -> CardsService = {
    _ ->

    CardsProxyManager(get<DeviceRegistry>(), get<AgentManager>(), get<KeepAliveManager>(), androidContext())
}
