/*
 * Manages one push connection: it builds a TCP connector, an event handler and a message
 * dispatcher, and starts connecting as soon as it is constructed. Outgoing messages go through
 * send, which queues the message supplier on the task executor for the connector to write.
 * Incoming messages enter through dispatchMessage, which drops repeated publish messages and hands
 * every other message to the dispatcher on the executor. Any exception the dispatcher throws is
 * routed to the event handler.
 */
package com.heytap.connect

import com.heytap.connect.netty.TCPConnector
import com.heytap.push.codec.mqtt.MqttMessage
import com.heytap.push.codec.mqtt.MqttPublishMessage
import com.heytap.push.codec.mqtt.MqttPublishVariableHeader
import app.core.AuthInfo
import app.core.BodyConverter
import app.core.MessageCipher
import com.heytap.push.codec.mqtt.MqttConnAckMessage
import app.core.ConnectConfig
import app.core.Connection
import app.core.ConnectionEventCallback
import app.core.ConnectionEventHandler
import app.core.ConnectionListener
import app.core.DeviceProvider
import app.core.DnsLogger
import app.core.DnsResolver
import app.core.MessageSender
import app.core.MessageStateListener
import app.core.MessageTimerManager
import app.core.BootstrapInitializer
import app.core.TapConnectionListener
import app.core.TaskExecutor
import io.netty.channel.Channel
import java.util.Vector

class TapConnection(
    private val instance : TapConnectClient,
    val config : ConnectConfig,
    val logger : DnsLogger,
    val executor : TaskExecutor,
    val retryPolicy : DnsResolver?,
    private var session : BootstrapInitializer?,
    authInfo: AuthInfo? ,
    private val iDevice : DeviceProvider,
    connectId : String,
    var iHeartbeatStrategy: TapConnectionListener,
    private val connectStateListener: ConnectionListener?,
    autoConnect:Boolean = false,
) : Connection , MessageSender {

    /**
     * These lists are passed by reference to the event handler, so listeners added after
     * construction are visible to it.
     */
    private val messageStateListeners : MutableList<MessageStateListener> = ArrayList()
    private val connectStateListeners: MutableList<ConnectionListener> = ArrayList()


    val eventHandler : ConnectionEventCallback = ConnectionEventHandler(this ,
        iHeartbeatStrategy,
        messageStateListeners,
        connectStateListeners,
        if (config.isMessageTimeoutEnabled()) {
            MessageTimerManager(this)
        } else {
            null
        }
    )

    /**
     * Built on first use from components held by the client. The !! throws a NullPointerException
     * if either component is missing.
     */
    val serializer: BodyConverter by lazy {
        // 获取 ByteTransform 和 BodyConverter 的实例，并组合为 serializer
        val transform : MessageCipher = instance.getComponent(MessageCipher::class.java)!!
        val converter : BodyConverter = instance.getComponent(BodyConverter::class.java)!!
        ChainedBodyConverter(transform, converter)
    }

    /**
     * Kotlin runs initializers in declaration order, and init connects through the connector, so
     * these fields must stay above init. The dispatcher also adds a listener to eventHandler while
     * it is being built, so it must come after eventHandler.
     */
    private val dispatcher : TapMessageDispatcher = TapMessageDispatcher(this, connectId, config )
    private val connector : TCPConnector = TCPConnector(this, config, retryPolicy, session,executor , autoConnect)
    private val recentMessageIds : Vector<CharSequence> = Vector()

    init {
        // A null state listener makes construction fail here, before any connection attempt
        // starts.
        if (connectStateListener == null ){
            throw NullPointerException()
        }
        addConnectStateListener(connectStateListener)
        ensureConnected()
    }

    /**
     * The connector is closed first, then the heartbeat strategy is told the connection was lost,
     * and then the onClosed hook runs.
     */
    override fun close(){
        connector.close()
        iHeartbeatStrategy.onConnectionLost()
        onClosed()
    }
    /** How many errors the connector and the event handler have met. */
    val errorCount = java.util.concurrent.atomic.AtomicInteger()

    fun recordError() {
        errorCount.incrementAndGet()
    }

    // Hook run after closing; does nothing.
    fun onClosed() {
    }
    fun addConnectStateListener(connectStateListener : ConnectionListener) : TapConnection{
        connectStateListeners.add(connectStateListener)
        return this
    }
    fun addMessageStateListener(messageStateListener : MessageStateListener) : TapConnection{
        messageStateListeners.add(messageStateListener)
        return this
    }
    fun getAuthInfo(): AuthInfo? {
        return null
    }
    fun getChannel(): Channel? {
        return connector.channel
    }
    fun isConnected(): Boolean {
        // Comparing with true makes a missing channel count as not connected.
        return connector.channel?.isActive == true
    }
    /**
     * The supplier is called only when the queued task runs, so the message is built on the
     * executor. Urgent sends use the executor's urgent queue. The id is returned at once, before
     * anything is written.
     */
    override fun send(messageId : String , urgent : Boolean , message : () -> MqttMessage) : String {

        if(urgent){
            executor.executeUrgent(object : Runnable{
                override fun run() {
                    connector.sendMessage(messageId,message())
                }
            })
        } else{
            executor.execute(object : Runnable{
                override fun run() {
                    connector.sendMessage(messageId,message())
                }
            })
        }
        return  messageId
    }
    // Hook run before reconnecting; does nothing.
    fun onBeforeConnect() {
    }

    fun notifyConnected() {
        eventHandler.onConnected(this, dispatcher.messageProcessor)
    }
    fun ensureConnected() {
        val channel = connector.channel
        // If a channel exists but is inactive, this still falls through to the hook and a fresh
        // connect.
        if (channel != null && channel.isActive) {
            return
        }
        onBeforeConnect()
        reConnect()
    }
    override fun reConnect() {
        // The connector is given a network check to call, not a value read now, so it can test the
        // network state whenever it needs to.
        connector.connect { iDevice.isNetworkConnected() }
    }

    /**
     * Returns false only for a repeated publish message, which is dropped. Every other message is
     * queued, and true is returned.
     */
    fun dispatchMessage(message : MqttMessage) : Boolean{
        if(message is MqttPublishMessage){
            if(isDuplicate(message)){
                return  false
            }
            // Publish and CONNACK messages go through the executor's ordered queue. A dispatcher
            // exception is passed to the event handler together with the message.
            executor.executeOrdered(object : Runnable{
                override fun run() {
                    try {
                        dispatcher.onReceivedMessage(message)
                        (message.variableHeader() as MqttPublishVariableHeader).messageId()
                        getAuthInfo()
                    } catch (e: Exception) {
                        eventHandler.onError(message, e)
                        getAuthInfo()
                    }
                }
            })
            return true
        }

        if(message is MqttConnAckMessage){
            executor.executeOrdered(object : Runnable{
                override fun run() {
                    try {
                        dispatcher.onReceivedMessage(message)
                    } catch (e: Exception) {
                        eventHandler.onError(message, e)
                    }
                }
            })
            return true
        }

        // Other message types use the plain execute call, with the same error routing.
        executor.execute(object : Runnable{
            override fun run() {
                try {
                    dispatcher.onReceivedMessage(message)
                } catch (e: Exception) {
                    eventHandler.onError(message, e)
                }
            }

        })
        return true
    }

    // Remembers the ids of recent publish messages and reports repeats.
    fun isDuplicate(message: MqttMessage): Boolean {
        var messageId: CharSequence? =
            (message.variableHeader() as MqttPublishVariableHeader).messageId()
        (message.variableHeader() as MqttPublishVariableHeader).sequence().toString()
        // A null or empty id is never treated as a repeat and is never stored.
        return if (messageId != null && messageId.length != 0) {
            if (recentMessageIds.contains(messageId)) {
                true
            } else {
                // The list is trimmed only when it holds more than 50 ids, so it stays at most 51
                // long. At size 51 the oldest id is removed and the new one is added, which leaves
                // 51.
                if (recentMessageIds.size > 50) {
                    recentMessageIds.removeElementAt(0)
                }
                recentMessageIds.addElement(messageId)
                false
            }
        } else {
            false
        }
    }
}
