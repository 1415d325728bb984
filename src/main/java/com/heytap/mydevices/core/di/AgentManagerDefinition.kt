/*
 * Builds an AppAgentManager for the AgentManager binding; it takes no dependencies and ignores
 * parameters.
 */
package com.heytap.mydevices.core.di

import app.core.AgentManager
import com.heytap.mydevices.core.agent.AppAgentManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val AgentManagerDefinition: Scope.(ParametersHolder) -> AgentManager = {
    _ ->
    AppAgentManager()
}
