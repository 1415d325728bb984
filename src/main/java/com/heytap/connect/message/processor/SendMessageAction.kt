/*
 * Builds a publish packet lazily: when invoked, it records the message as outgoing, then encodes
 * it with the connection's serializer.
 */
package com.heytap.connect.message.processor

import app.core.Message
import com.heytap.push.codec.mqtt.MqttPublishMessage

private class SendMessageAction(
    private val processor: CommonMessageProcessor,
    private val message: Message
) :
    () -> MqttPublishMessage {
    override fun invoke(): MqttPublishMessage {
        // Recording runs on every invocation, before encoding.
        processor.connection.eventHandler.recordOutgoing(message);

        return message.encode(processor.connection.serializer)
    }
}
