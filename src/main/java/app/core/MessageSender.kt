package app.core

import com.heytap.push.codec.mqtt.MqttMessage

/**
 * Sends a message over the long connection: [message] makes it on the sending thread; urgent ones
 * do not wait behind other work. Returns [messageId].
 */
interface MessageSender {
    fun send(messageId: String, urgent: Boolean = false, message: () -> MqttMessage): String
}
