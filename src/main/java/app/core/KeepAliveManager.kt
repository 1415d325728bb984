/*
 * Tracks whether the app should be kept alive and broadcasts a state flag, under a permission,
 * whenever that flag changes or a caller forces it. Device events from the agent manager update
 * the set of connected ids, while setForeground and setAlwaysAlive change the other two inputs.
 * Each path ends in notifyAlive, which recomputes the flag under the instance lock and compares it
 * with lastState. Construction registers this listener and forces a first broadcast.
 */
package app.core

import android.content.Context
import android.content.Intent
import com.heytap.mydevices.common.BaseApplication
import java.util.concurrent.ConcurrentHashMap

class KeepAliveManager(
    agentManager: AgentManager
) : DeviceListener, CardsLifecycle {
    private val context: Context = BaseApplication.context
    @Volatile private var connected: Boolean = false
    // Ids of the stored devices last reported connected; connected holds while any is left.
    private val connectedIds = ConcurrentHashMap.newKeySet<String>()
    // The cache reports a removal and then the change for the same device.
    private val removedIds = ConcurrentHashMap.newKeySet<String>()
    @Volatile private var foreground: Boolean = false
    @Volatile private var alwaysAlive: Boolean = false
    /**
     * -1 never equals a computed state, which ranges from 0 to 3, so the first comparison always
     * differs.
     */
    @Volatile private var lastState = VALUE_NOT_SETUP

    init {
        agentManager.registerAgentEventCallback(this)
        notifyAlive(true)
    }

    fun notifyAlive(force: Boolean): Boolean = synchronized(this) {
        val currentState = computeState()
        // Force sends even when the value is unchanged; onAgentChanged and both setters always
        // force, while device changes never do.
        if (lastState != currentState || force) {
            lastState = currentState
            context.sendBroadcast(Intent(NOTIFY_ALIVE).apply {
                putExtra("flag", currentState)
            }, "com.oppo.permission.safe.IOT")
            AppLogger.log(TAG, "Notify app alive state $currentState")
            return@synchronized true
        }
        return@synchronized false
    }

    // Bit 0: foreground or connected; bit 1: always alive.
    private fun computeState(): Int {
        // Example: foreground false, one device connected and alwaysAlive true give 1 or 2 = 3;
        // with none of them set the result is 0.
        val poweredOnFlag = if (foreground || connected) 1 else 0
        val poweredFlag = if (alwaysAlive) 2 else 0

        return poweredOnFlag or poweredFlag
    }

    override fun onDeviceChanged(device: Device) {
        // A pending removal marker is consumed and drops the id even if the device still reads
        // connected; otherwise the id follows isConnected.
        if (!removedIds.remove(device.myDeviceId) && device.isConnected) connectedIds.add(device.myDeviceId) else connectedIds.remove(device.myDeviceId)
        connected = connectedIds.isNotEmpty()
        notifyAlive(false)
    }

    override fun onDeviceRemoved(device: Device) {
        removedIds.add(device.myDeviceId)
    }

    override fun onAgentChanged() {
        notifyAlive(true)
    }

    fun setAlwaysAlive(keepAlive: Boolean) {
        this.alwaysAlive = keepAlive
        notifyAlive(true)
    }

    fun setForeground(foreground: Boolean) {
        this.foreground = foreground
        notifyAlive(true)
    }

    companion object {
        const val NOTIFY_ALIVE = "action.intent.oplus.mydevices.NOTIFY_APP_ALIVE"

        const val VALUE_NOT_SETUP = -1

        private const val TAG = "KeepAliveManager"
    }
}
