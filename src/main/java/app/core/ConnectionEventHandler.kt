/*
 * Receives every event of one TapConnection and fans it out. Connect progress, failure, close and
 * disconnect events set the volatile state and reach each connection listener. Link loss and
 * availability go to the heartbeat strategy. Message acks and failures first drop the message from
 * the timer manager, then reach each message listener. onConnecting hops onto the connection's
 * executor, while onConnectingNoThreadPool runs on the caller's thread. Received messages are kept
 * in a size-capped, insertion-ordered map guarded by its own lock.
 */
package app.core

import com.heytap.connect.TapConnection
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The event handler of one [TapConnection]: keeps the step the connect has reached, hands the
 * connection's events to its connection and message listeners and to its heartbeat strategy, and
 * keeps the sent messages that wait for their acknowledgement in [timerManager].
 */
class ConnectionEventHandler(
    private val connection: TapConnection,
    private val heartbeatStrategy: TapConnectionListener,
    private val messageStateListeners: MutableList<MessageStateListener>,
    private val connectStateListeners: MutableList<ConnectionListener>,
    private val timerManager: MessageTimerManager?
) : ConnectionEventCallback {

    /**
     * Holds either a raw connect step code or one of the STATE_ constants. It is volatile so that
     * threads other than the writer see the latest value.
     */
    @Volatile
    var state: Int = 0
        private set

    /**
     * Copy-on-write, so listeners can be added from any thread while onIpConnected iterates
     * without locking.
     */
    private val ipAcquiredListeners = CopyOnWriteArrayList<() -> Unit>()

    /** The last received messages by id, at most [MAX_STORED]. */
    private val receivedMessages = object : LinkedHashMap<String, Any>() {
        // Checked after each put: when a 51st entry goes in, the eldest inserted entry is dropped,
        // so at most 50 remain.
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, Any>?): Boolean = size > MAX_STORED
    }

    private fun log(message: String) {
        connection.logger.debug(TAG, message)
    }

    override fun onConnecting(connection: Connection, code: Int, message: String) {
        // Runs the real handler on the connection's executor, so listeners are not called on the
        // thread that reported the step.
        this.connection.executor.execute(Runnable { onConnectingNoThreadPool(connection, code, message) })
    }

    override fun onConnectingNoThreadPool(session: Connection, code: Int, message: String) {
        // The step code itself becomes the state; for example, step 3 leaves state at 3 until a
        // later event replaces it.
        state = code
        log("connecting, step $code $message")
        connectStateListeners.forEach { it.onConnecting(session, code, message) }
    }

    override fun onConnectStart(connection: TapConnection) {
        log("connect start")
    }

    override fun onIpConnected(session: Connection, info: DnsAddress) {
        log("connected to $info")
        ipAcquiredListeners.forEach { it() }
    }

    override fun onConnected(connection: Connection, connectionState: ConnectionState) {
        // The value 8 marks connected, and the heartbeat strategy is started before any listener
        // hears of the connection.
        state = STATE_CONNECTED
        heartbeatStrategy.onConnectionEstablished(this.connection)
        connectStateListeners.forEach { it.onConnected(connection, connectionState) }
    }

    override fun onConnectFailed(connection: Connection, code: Int, message: String) {
        state = STATE_FAILED
        log("connect failed: $code $message")
        connectStateListeners.forEach { it.onConnectFailed(connection, code, message) }
    }

    override fun onConnectClosed(connection: Connection) {
        state = STATE_CLOSED
        heartbeatStrategy.onConnectionLost()
        connectStateListeners.forEach { it.onConnectClosed(connection) }
    }

    override fun onDisconnected(connection: Connection, th: Throwable?) {
        state = STATE_DISCONNECTED
        heartbeatStrategy.onConnectionLost()
        connectStateListeners.forEach { it.onDisconnected(connection, th) }
    }

    override fun onDisconnected2(session: Connection) {
        // Passes a null cause, so listeners get onDisconnected with no throwable.
        onDisconnected(session, null)
    }

    override fun onConnectCancelled(session: Connection) {
        // A cancel reaches listeners as a failure with code -2, and it sets state to STATE_FAILED
        // (-1), not STATE_CLOSED.
        onConnectFailed(session, -2, "connect cancelled")
    }

    override fun onReconnected(connection: TapConnection) {
        log("reconnected")
    }

    override fun onAuthResult(session: Connection, isReconnect: Boolean) {
        log("auth result, reconnect: $isReconnect")
    }

    override fun onResult(result: StateFlags) {
        log("connect result level ${result.level}")
    }

    override fun onCallback(callback: Function1<Any?, Any?>) {
        // The callback receives this handler's own TapConnection, not any session argument.
        callback.invoke(connection)
    }

    override fun onIDRegistered(message: String, permission: Boolean) {
        log("id registered: $message")
    }

    override fun onError(source: Any?, error: Throwable?) {
        log("error on $source: $error")
        connection.recordError()
    }

    override fun onStateChanged(connection: TapConnection) {
        log("state $state")
    }

    override fun onStateChanged(connection: TapConnection, state: Int) {
        this.state = state
        // Stores the new state first, so the logging overload reports the updated value.
        onStateChanged(connection)
    }

    override fun onChannelActive(connection: TapConnection) {
        log("channel active")
    }

    override fun onChannelInactive(connection: TapConnection) {
        log("channel inactive")
        // An inactive channel tells only the heartbeat strategy; state and connection listeners
        // are left unchanged.
        heartbeatStrategy.onConnectionLost()
    }

    override fun onHeartbeat(connection: TapConnection) {
        log("heartbeat")
    }

    override fun disconnect(connection: TapConnection, available: Boolean) {
        // Only forwards availability to the heartbeat strategy. ConnectionHeartbeatHandler calls
        // it with true on each server heartbeat.
        heartbeatStrategy.onAvailabilityChanged(available)
    }

    override fun onMessageFailed(messageId: String, code: Int, message: String) {
        // With no timer manager, only the listeners are told.
        timerManager?.remove(messageId)
        messageStateListeners.forEach { it.onMessageFailed(messageId, code, message) }
    }

    override fun acknowledge(messageId: String) {
        timerManager?.remove(messageId)
        messageStateListeners.forEach { it.onMessageAcked(messageId) }
    }

    override fun storeMessage(messageId: String, message: Any) {
        // The lock is needed because LinkedHashMap is not thread-safe and eviction happens inside
        // put.
        synchronized(receivedMessages) {
            receivedMessages[messageId] = message
        }
    }

    override fun recordOutgoing(message: Message) {
        // Outgoing messages are timed only when a timer manager was given; acknowledge and
        // onMessageFailed remove them again.
        timerManager?.add(message)
    }

    override fun addOnIpAcquiredListener(listener: () -> Unit) {
        ipAcquiredListeners.add(listener)
    }

    companion object {
        private const val TAG = "ConnectionEvent"
        private const val MAX_STORED = 50
        const val STATE_CONNECTED = 8
        const val STATE_FAILED = -1
        const val STATE_CLOSED = -2
        const val STATE_DISCONNECTED = -3
    }
}
