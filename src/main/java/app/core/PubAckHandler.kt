package app.core

import com.heytap.connect.TapConnection
import com.heytap.push.codec.mqtt.MqttMessage
import com.heytap.push.codec.mqtt.MqttMessageIdVariableHeader
import com.heytap.push.codec.mqtt.MqttPubAckMessage

/**
 * Handles MQTT PUBACK messages.
 *
 * For a [MqttPubAckMessage], it passes the acknowledged message ID to the event handler of
 * [client].
 *
 * @property client TapConnection instance.
 */
class PubAckHandler(private val client: TapConnection) : MessageProcessor<MqttMessage> {

    override fun isMessageAvailable(message: MqttMessage) = isPubAck(message)

    override fun onReceivedMessage(message: Any) = handlePubAck(message as MqttMessage)

    /**
     * Determines if the given [message] is an MQTT Publish Acknowledgment (PUBACK).
     *
     * This method performs a type check to verify if the message is an instance of
     * [MqttPubAckMessage], which represents an acknowledgment for a QoS 1 Publish message.
     *
     * @param message The MQTT message to be checked.
     * @return `true` if the message is a PUBACK; `false` otherwise.
     */
    private fun isPubAck(message: MqttMessage): Boolean {
        return message is MqttPubAckMessage
    }

    /**
     * Processes an incoming PUBACK message and notifies the client.
     *
     * This method extracts the message identifier from the variable header and
     * forwards it to the event handler associated with the client.
     *
     * @param message The PUBACK message containing the ID of the acknowledged message.
     */
    private fun handlePubAck(message: MqttMessage) {
        val eventHandler = client.eventHandler
        // The cast relies on isMessageAvailable having passed. A header of another type throws
        // ClassCastException.
        val mvh = message.variableHeader() as MqttMessageIdVariableHeader
        // The message ID lets the event handler match this PUBACK to the QoS 1 publish it
        // acknowledges.
        eventHandler.acknowledge(mvh.messageId())
    }
}
