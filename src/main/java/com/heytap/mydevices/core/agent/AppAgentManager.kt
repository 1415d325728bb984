/*
 * Tracks app agents keyed by process id and tells registered CardsLifecycle callbacks about each
 * addition, removal and change. The current process is registered as a local agent at
 * construction. Remote connections add AppAgent instances whose disconnect hook removes them
 * again. Separately, DeviceObserver instances are stored per package. getDeviceObserver can block
 * up to two seconds on a latch that setDeviceObserver releases, after triggering core creation or
 * a device scan. Audio focus requests are forwarded to the other agents that support audio
 * connect.
 */
package com.heytap.mydevices.core.agent

import android.os.Bundle
import android.os.IInterface
import app.core.AgentManager
import app.core.AppAgent
import app.core.BinderProxy
import app.core.DeviceObserver
import app.core.DeviceRegistry
import app.core.IAppAgent
import app.core.LocalAppAgent
import app.core.Logger2
import app.core.CardsLifecycle
import com.heytap.mydevices.common.BaseApplication
import com.heytap.mydevices.core.service.ContractFactory
import com.heytap.mydevices.core.service.CoreProxyManager
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class AppAgentManager : AgentManager {
    companion object {
    }

    /**
     * Keys are pid.toString(), so each process holds at most one agent and a later add for the
     * same pid replaces the earlier one.
     */
    private val agents: ConcurrentHashMap<String, IAppAgent> =
        ConcurrentHashMap()
    /**
     * A plain list that every access guards by synchronizing on the list itself; callbacks run
     * while that lock is held.
     */
    private val callbacks: MutableList<CardsLifecycle> =
        ArrayList<CardsLifecycle>()
    private val deviceObservers: ConcurrentHashMap<String, DeviceObserver> =
        ConcurrentHashMap<String, DeviceObserver>()
    /**
     * Holds one latch per package that a getDeviceObserver call is waiting on.
     */
    private val observerLatches: ConcurrentHashMap<String, CountDownLatch?> =
        ConcurrentHashMap<String, CountDownLatch?>()

    /**
     * Runs after the field initializers above, so addAppAgent finds the maps and the callback list
     * ready; no callbacks are registered yet, so none are notified.
     */
    init {
        val context = BaseApplication.context
        val packageName = context.packageName ?: ""
        val currentPid = android.os.Process.myPid()
        addAppAgent(
            currentPid,
            LocalAppAgent(
                packageName,
                currentPid
            )
        )
    }

    override fun onRemoteConnected(
        pid: Int,
        binder: IInterface,
        pkg: String,
        extra: Bundle?,
        forceUpdate: Boolean
    ) {
        Logger2.logger.infoWithTag(
            "AppAgentManager",
            "onRemoteConnected, pid:" + pid + "; pkg:" + pkg + "; forceUpdate:" + forceUpdate
        )
        val existingAgent = agents.get(pid.toString())
        if (existingAgent == null) {
            addAppAgent(
                pid,
                AppAgent(
                    pkg,
                    pid,
                    binder as BinderProxy, { pid: Int ->
                        onAgentDisconnected(
                            pid, pkg
                        )
                    },
                    extra
                )
            )
            return
        }
        // Without forceUpdate, a reconnect from a known pid keeps the old agent and drops the new
        // binder; with it, the old agent is cleared and then replaced.
        if (!forceUpdate) {
            Logger2.logger.infoWithTag("AppAgentManager", "Don't update appAgent")
            return
        } else {
            existingAgent.clear()
        }
        addAppAgent(
            pid,
            AppAgent(
                pkg, pid,
                binder as BinderProxy, { pid: Int ->
                    onAgentDisconnected(
                        pid, pkg
                    )
                },
                extra
            )
        )
    }

    override fun unregisterAgentEventCallback(callback: CardsLifecycle) {
        Logger2.logger.infoWithTag("AppAgentManager", "unregisterAgentEventCallback")
        synchronized(callbacks) {
            callbacks.remove(callback)
        }
    }

    override fun getAllAgents(): List<IAppAgent> {
        return agents.values.toList()
    }

    override fun getDeviceObserver(pkg: String): DeviceObserver? {
        val observer = deviceObservers.get(pkg)
        if (observer != null) {
            return observer
        } else {
            // Released by setDeviceObserver once an observer for pkg arrives
            val latch = CountDownLatch(1)
            // The latch is registered before initialize or scanDeviceApp runs. That way a
            // setDeviceObserver arriving during those calls finds it and wakes this waiter.
            observerLatches.put(pkg, latch)
            try {
                Logger2.logger.infoWithTag(
                    "AppAgentManager",
                    "wait for observer. init? " + CoreProxyManager.instance
                        .isCreated()
                )
                // Creating the core proxy or rescanning the package is expected to lead to a
                // setDeviceObserver call that releases the latch.
                if (!CoreProxyManager.instance.isCreated()) {
                    CoreProxyManager.instance.create()
                } else {
                    DeviceRegistry(ContractFactory.devicesContract).scanDeviceApp(pkg, false)
                }
                // A timeout is not an error: await returns false and the map is read anyway,
                // yielding null if no observer arrived within 2000 ms.
                latch.await(2000, TimeUnit.MILLISECONDS)
            } catch (e: Exception) {
                Logger2.logger.errorWithTag("AppAgentManager", "wait observer error!", e)
            }
            return deviceObservers.get(pkg)
        }
    }

    override fun registerAgentEventCallback(callback: CardsLifecycle) {
        Logger2.logger.infoWithTag("AppAgentManager", "registerAgentEventCallback")
        synchronized(callbacks) {
            // Registering the same callback twice has no effect.
            if (!callbacks.contains(callback)) {
                callbacks.add(callback)
            }
        }
    }

    override fun setDeviceObserver(pkg: String, observer: DeviceObserver) {
        deviceObservers.put(pkg, observer)
        // The observer is stored before the latch is released, so a woken waiter finds it in the
        // map.
        val latch = observerLatches.get(pkg)
        if (latch != null) {
            latch.countDown()
            Logger2.logger.infoWithTag("AppAgentManager", "current sync lock release!")
        }
    }

    override fun removeDeviceObserver(pkg: String) {
        Logger2.logger.infoWithTag("AppAgentManager", "removeDeviceObserver")
        deviceObservers.remove(pkg)
    }

    override fun requestAudioFocus(pid: Int, extra: Bundle?): Bundle {
        if (extra == null) {
            Logger2.logger.infoWithTag("AppAgentManager", "param is null!")
            return Bundle()
        }
        var result: Bundle? = null
        // Agents are visited in ConcurrentHashMap order, and result is overwritten by every
        // supporting agent other than the requester's own pid. For example, with agents 200 and
        // 300 supporting audio connect and a request from 100, the reply of whichever is visited
        // last is returned, even if that reply is null.
        agents.forEach { key: String, appAgent: IAppAgent ->
            if ((pid.toString()) == key) {
                Logger2.logger.verboseWithTag(
                    "AppAgentManager",
                    "The same app from remote."
                )
                return@forEach
            }
            if (!appAgent.isSupportAudioConnect) {
                Logger2.logger.verboseWithTag(
                    "AppAgentManager",
                    "current is not support link switch"
                )
                return@forEach
            }
            result =
                appAgent.linkSwitch(extra)
            if (result != null) {
                Logger2.logger.debugWithTag("AppAgentManager", "Focus request form " + key)
            }
            Logger2.logger.debugWithTag(
                "AppAgentManager",
                "request audio focus result: $result, pid: $pid, key: $key"
            )
        }
        Logger2.logger.debugWithTag("AppAgentManager", "result: $result")
        // An empty Bundle is returned when no other agent supports audio connect or answers.
        return result ?: Bundle()
    }


    fun addAppAgent(pid: Int, agent: IAppAgent): Boolean {
        Logger2.logger.infoWithTag("AppAgentManager", "addAppAgent")
        // Replacing an existing pid does not send onAgentRemoved for the old agent; callbacks only
        // see onAgentAdded and then onAgentChanged.
        agents.put(pid.toString(), agent)
        synchronized(callbacks) {
            for (cb in callbacks) {
                cb.onAgentAdded(agent)
            }
        }
        dispatchAgentChanged()
        return true
    }

    fun dispatchAgentChanged() {
        Logger2.logger.infoWithTag("AppAgentManager", "dispatchAgentChanged")
        synchronized(callbacks) {
            for (cb in callbacks) {
                cb.onAgentChanged()
            }
        }
    }

    fun getAppAgentByPackage(pkg: String?): List<IAppAgent> {
        Logger2.logger.infoWithTag("AppAgentManager", "getAppAgentByPackage")

        val agentValues = agents.values
        val selectedAgent = ArrayList<IAppAgent>()
        for (agent in agentValues) {
            // A null pkg matches only agents whose package is also null.
            if (agent.getPackage() == pkg) {
                selectedAgent.add(agent)
            }
        }
        return selectedAgent
    }

    /**
     * Invoked from the disconnect hook given to each AppAgent in onRemoteConnected.
     */
    fun onAgentDisconnected(pid: Int, pkg: String) {
        removeAppAgent(pid)
        val agentList = getAppAgentByPackage(pkg)
        if (agentList.isEmpty()) {
            Logger2.logger.infoWithTag("AppAgentManager", pkg + " #, agent is disconnected")
        }
    }

    /**
     * Returns false without notifying anyone when the pid is unknown, so a repeated disconnect is
     * harmless to callbacks.
     */
    fun removeAppAgent(pid: Int): Boolean {
        val agent = agents.get(pid.toString())
        if (agent == null) {
            Logger2.logger.infoWithTag("AppAgentManager", "not contains this agent")
            return false
        }
        agents.remove(pid.toString())
        synchronized(callbacks) {
            for (cb in callbacks) {
                // Callbacks receive the removed agent after it has already left the map.
                cb.onAgentRemoved(agent)
            }
        }
        dispatchAgentChanged()
        return true
    }
}
