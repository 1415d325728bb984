package app.core

/**
 * A core component that is created and released with the core and follows the device-app agents
 * as they connect and go; it registers itself with AgentManager for the agent events.
 */
interface CardsLifecycle {
    fun create() {}

    fun release() {}

    fun onAgentAdded(agent: IAppAgent) {}

    fun onAgentRemoved(agent: IAppAgent) {}

    fun onAgentChanged() {}
}
