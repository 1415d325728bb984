/*
 * Message pairs a type and body with a generated ID and channel, and encodes itself into an MQTT
 * publish message.
 */
package app.core

import com.heytap.connect.message.MessageCreator
import com.heytap.push.codec.mqtt.MqttPublishMessage

/**
 * 标准消息结构
 */
data class Message(
    val messageType: Short,
    val body: Any,
    val messageId: String = MessageIdGenerator.generate(),
    val channel: Short = CHANNEL_A2A
) {
    companion object {
        /** 默认通道 */
        const val CHANNEL_A2A: Short = 3
    }

    /**
     * 编码为 MQTT 发布消息
     *
     * @param serializer 消息体序列化器
     */
    fun encode(serializer: BodyConverter, retain: Boolean = false): MqttPublishMessage {
        // The body is serialized first, with the converter choosing the byte format. The retain
        // flag is passed through unchanged.
        val bodyData = serializer.encode(body)
        return MessageCreator.createPublishMessage(channel, messageType, messageId, bodyData, retain)
    }
}
