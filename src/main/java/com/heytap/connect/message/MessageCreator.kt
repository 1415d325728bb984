/*
 * Builds the MQTT packets the connection sends: CONNECT, PUBACK, PUBLISH and the heartbeat
 * PINGREQ. CONNECT takes its header flags and payload fields from ConnectConfig. PUBLISH copies
 * the caller's bytes into a new heap buffer. The heartbeat tells the event handler, then hands one
 * shared, cached PINGREQ to the connection's send. The only state held here is the allocator and
 * that cached ping, so the methods need no call order.
 */
package com.heytap.connect.message

import app.core.ConnectConfig
import app.core.MessageIdGenerator
import com.heytap.push.codec.mqtt.MqttConnectMessage
import com.heytap.push.codec.mqtt.MqttConnectPayload
import com.heytap.push.codec.mqtt.MqttConnectVariableHeader
import io.netty.handler.codec.mqtt.MqttFixedHeader
import com.heytap.push.codec.mqtt.MqttMessage
import com.heytap.push.codec.mqtt.MqttMessageIdVariableHeader
import com.heytap.push.codec.mqtt.MqttPubAckMessage
import com.heytap.push.codec.mqtt.MqttPublishMessage
import com.heytap.push.codec.mqtt.MqttPublishVariableHeader

import com.heytap.connect.TapConnection
import io.netty.handler.codec.mqtt.MqttMessageType
import io.netty.handler.codec.mqtt.MqttQoS
import io.netty.handler.codec.mqtt.MqttVersion

import io.netty.buffer.UnpooledByteBufAllocator

internal object MessageCreator {

    /**
     * Unpooled heap allocator (preferDirect is false), so each publish payload is a plain
     * array-backed buffer that no pool recycles.
     */
    private val allocator = UnpooledByteBufAllocator(false)

    /**
     * Built on first use and then reused for every heartbeat; it carries no variable header or
     * payload, so its remaining length is 0.
     */
    private val pingReqMessage: MqttMessage by lazy {
        MqttMessage(
            MqttFixedHeader(
                MqttMessageType.PINGREQ,
                false,
                MqttQoS.AT_MOST_ONCE,
                false,
                0
            )
        )
    }

    /**
     * mqttVersion defaults to 3.1.1, so callers that omit it must name the later arguments.
     */
    fun createConnectMessage(
        mqttVersion: MqttVersion = MqttVersion.MQTT_3_1_1,
        connectId: String,
        messageId: String,
        config: ConnectConfig,
    ): MqttConnectMessage {
        val username = config.userName
        val fixedHeader =
            MqttFixedHeader(MqttMessageType.CONNECT, false, MqttQoS.AT_MOST_ONCE, false, 0)

        val variableHeader = MqttConnectVariableHeader(
            mqttVersion.protocolName(),
            mqttVersion.protocolLevel(),
            config.cleanSession,
            config.willRetain,
            config.willFlag,
            config.hasWill,
            config.hasPassword,
            !username.isNullOrEmpty(),
            config.isSecure,
            config.keepAlive
        )
        val payload = MqttConnectPayload(
            clientId = connectId,
            deviceId = config.deviceId,
            appId = config.appId,
            appSecret = config.accessKey,
            region = config.region,
            version = config.sdkVersion,
            packageName = config.packageName,
            username = username,
            messageId = messageId
        )
        return MqttConnectMessage(fixedHeader, variableHeader = variableHeader, payload = payload)
    }


    fun createPubAckMessage(packetId: Short, messageId: String): MqttPubAckMessage {
        val fixedHeader = MqttFixedHeader(
            MqttMessageType.PUBACK, false, MqttQoS.AT_LEAST_ONCE, false, 0
        )
        // The variable header carries both the short packet id and the string messageId.
        val variableHeader = MqttMessageIdVariableHeader(packetId, messageId)
        return MqttPubAckMessage(fixedHeader, variableHeader = variableHeader)
    }


    fun createPublishMessage(
        sequence: Short,
        packetId: Short,
        messageId: String,
        messageContent: ByteArray,
        isDuplicate: Boolean
    ): MqttPublishMessage {
        val fixedHeader =
            MqttFixedHeader(MqttMessageType.PUBLISH, isDuplicate, MqttQoS.AT_LEAST_ONCE, false, 0)
        val header = MqttPublishVariableHeader(sequence, packetId, messageId)
        // The buffer grows as writeBytes needs, and it passes to the returned message; an empty
        // array gives an empty buffer.
        val payload = allocator.buffer().writeBytes(messageContent)
        return MqttPublishMessage(fixedHeader, header, payload)
    }


    /**
     * 发送心跳消息
     */
    fun sendHeartbeatMessage(client: TapConnection) {
        // The handler is notified before the send is requested, on every call.
        client.eventHandler.onHeartbeat(client)
        // A fresh id is generated per heartbeat, while the lambda returns the same cached ping
        // instance each time.
        client.send(MessageIdGenerator.generate()) {
            pingReqMessage
        }
    }
}
