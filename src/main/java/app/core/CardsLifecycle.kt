package app.core

/**
 * A core component that is created and released with the core and follows the device-app agents
 * as they connect and go; it registers itself with AgentManager for the agent events.
 */
interface CardsLifecycle {
    fun create() {}

    fun release() {}

    fun onAgentAdded(agent: Agent2) {}

    fun onAgentRemoved(agent: Agent2) {}

    fun onAgentChanged() {}
}
