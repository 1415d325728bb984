package app.core

import android.os.Bundle
import android.os.IInterface

/**
 * The device apps connected to the core as agents: their binders, their device observers, and
 * callbacks told when an agent comes or goes.
 */
interface AgentManager {
    fun onRemoteConnected(pid: Int, binder: IInterface, pkg: String, extra: Bundle?, forceUpdate: Boolean)

    fun getAllAgents(): List<IAppAgent>

    fun registerAgentEventCallback(callback: CardsLifecycle)

    fun unregisterAgentEventCallback(callback: CardsLifecycle)

    fun getDeviceObserver(pkg: String): DeviceObserver?

    fun setDeviceObserver(pkg: String, observer: DeviceObserver)

    fun removeDeviceObserver(pkg: String)

    fun requestAudioFocus(pid: Int, extra: Bundle?): Bundle
}
