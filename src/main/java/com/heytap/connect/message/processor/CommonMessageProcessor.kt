/*
 * Handles incoming PUBLISH packets for one TapConnection. It accepts only MqttPublishMessage. It
 * copies the payload out, decodes it with the connection's serializer, and stores the result with
 * the event handler under the messageId. It returns the result as a Message tagged with the packet
 * id. After the base class has handled a packet, it replies with a PUBACK when sendAck is set.
 */
package com.heytap.connect.message.processor

import app.core.AbstractMessageProcessor
import app.core.Message
import app.core.MessageProcessor
import com.heytap.push.codec.mqtt.MqttMessage
import com.heytap.push.codec.mqtt.MqttPublishMessage
import com.heytap.push.codec.mqtt.MqttPublishVariableHeader

import com.heytap.connect.TapConnection
import com.heytap.connect.message.MessageCreator

import io.netty.buffer.ByteBuf

internal class CommonMessageProcessor(internal val connection: TapConnection, private val sendAck: Boolean) :
AbstractMessageProcessor<MqttMessage>(), MessageProcessor<MqttMessage> {
    override fun isMessageAvailable(msg: MqttMessage): Boolean {
        return msg is MqttPublishMessage
    }

    override fun getPacketId(msg: MqttMessage): Short {
        // The cast relies on isMessageAvailable having accepted only publish messages.
        return (msg.variableHeader() as MqttPublishVariableHeader).packetId()
    }

    override fun decodeMessage(msg: MqttMessage): Message {
        val header = msg.variableHeader() as MqttPublishVariableHeader
        val messageId = header.messageId()
        val packetId = header.packetId()
        val content = msg.content() as ByteBuf

        val serializer = connection.serializer


        // The array is sized to the readable bytes, and readBytes advances the reader index, so
        // the payload is consumed; an empty payload decodes from a zero-length array.
        val body = ByteArray(content.readableBytes())
        content.readBytes(body)

        val message = serializer.decode(body)

        // The message is stored before the Message wrapper is returned, so the handler holds it
        // whatever the caller does next.
        connection.eventHandler.storeMessage(header.messageId(), message)
        return Message(packetId, message, messageId)
    }

    override fun shouldProcess(msg: MqttMessage): Boolean {
        return true
    }

    override fun onReceivedMessage(message: MqttMessage) {
        // Base processing runs first, and the ack is sent only afterwards.
        super.onReceivedMessage(message)
        if (!sendAck) {
            return
        }
        // A non-publish message here throws ClassCastException.
        message as MqttPublishMessage
        val variableHeader = message.variableHeader()
        val messageId = variableHeader.messageId()

        connection.send(messageId) {
            // The header's sequence, not its packetId, is what fills the PUBACK's packet id.
            MessageCreator.createPubAckMessage(
                variableHeader.sequence(), messageId
            )
        }
    }
}
