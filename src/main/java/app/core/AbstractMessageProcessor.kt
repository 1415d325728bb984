/*
 * Keeps a registry of sub-processors per message type and fans each incoming message out to them
 * after this class's own filters. All three register methods fill the one map, and
 * onReceivedMessage reads it. The open hooks accept every message, decode nothing and give no key
 * by default, so a subclass must override decodeMessage or getMessageType before anything is
 * dispatched.
 */
package app.core

import com.heytap.push.codec.mqtt.MqttMessage
import io.netty.handler.codec.mqtt.MqttMessageType
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Hands each received message to the processors registered for its type. A processor that decodes
 * its messages ([decodeMessage]) dispatches the decoded [Message] by its message type; one that
 * does not dispatches [toMessage] of the message by [getMessageType].
 */
abstract class AbstractMessageProcessor<T : MqttMessage> : MessageProcessor<T>, ConnectionState {

    /**
     * Keys are MqttMessageType values or Ints, and the two never equal each other. Decoded
     * messages are keyed by an Int, so they reach only processors registered with an Int type.
     */
    private val processors = ConcurrentHashMap<Any, MutableList<MessageProcessor<Any>>>()

    @Suppress("UNCHECKED_CAST")
    private fun register(key: Any, processor: MessageProcessor<*>) {
        // The ConcurrentMap getOrPut keeps the first list when two registrations race on a new
        // key. A processor added twice is called twice.
        processors.getOrPut(key) { CopyOnWriteArrayList() }.add(processor as MessageProcessor<Any>)
    }

    fun registerProcessor(messageType: MqttMessageType, processor: MessageProcessor<*>) {
        register(messageType, processor)
    }

    override fun registerProcessor(messageType: Int, processor: MessageProcessor<*>) {
        register(messageType, processor)
    }

    fun registerHandler(messageType: Int, processor: MessageProcessor<*>) {
        register(messageType, processor)
    }

    override fun isMessageAvailable(message: T): Boolean = true

    open fun shouldProcess(msg: T): Boolean = true

    open fun getMessageType(message: T): Any? = null

    open fun toMessage(msg: T): Any = msg

    open fun decodeMessage(msg: T): Message? = null

    open fun getPacketId(msg: T): Short = 0

    @Suppress("UNCHECKED_CAST")
    override fun onReceivedMessage(message: Any) {
        onReceivedMessage(message as T)
    }

    open fun onReceivedMessage(message: T) {
        if (!isMessageAvailable(message) || !shouldProcess(message)) {
            return
        }
        val decoded = decodeMessage(message)
        // A decoded message with type 3 is keyed by Int 3. If a decoded message has no type,
        // getMessageType supplies the key while the decoded message is still the payload; a null
        // key dispatches nothing.
        val key: Any? = decoded?.messageType?.toInt() ?: getMessageType(message)
        val payload: Any = decoded ?: toMessage(message)
        key?.let { processors[it] }?.forEach {
            // Each registered processor also filters the payload itself, in registration order.
            if (it.isMessageAvailable(payload)) {
                it.onReceivedMessage(payload)
            }
        }
    }
}
