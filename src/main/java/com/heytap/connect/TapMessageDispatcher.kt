/*
 * Routes each incoming MQTT message to a processor chosen by its fixed-header type, with handlers
 * registered for CONNACK, PINGRESP, PUBLISH and PUBACK. The publish processor also gets a
 * heartbeat handler under the key 1001. When the connection's event handler reports an acquired
 * IP, the dispatcher queues a connect message on that connection.
 */
package com.heytap.connect

import com.heytap.connect.message.MessageCreator
import com.heytap.connect.message.processor.CommonMessageProcessor
import com.heytap.push.codec.mqtt.MqttMessage
import io.netty.handler.codec.mqtt.MqttMessageType
import app.core.AbstractMessageProcessor
import app.core.ConnAckHandler
import app.core.ConnectConfig
import app.core.ConnectionHeartbeatHandler
import app.core.MessageIdGenerator
import app.core.PubAckHandler
import app.core.TapConnectionMessageHandler

class TapMessageDispatcher(val connection : TapConnection , val connectId : String , val config : ConnectConfig) : AbstractMessageProcessor<MqttMessage>() {
    /**
     * This must be created before init runs, because init registers it for PUBLISH. The connection
     * also passes it to onConnected.
     */
    internal val messageProcessor: CommonMessageProcessor = CommonMessageProcessor(connection ,config.getProcessorOptions() )

    init {
        registerProcessor(MqttMessageType.CONNACK, ConnAckHandler(this.connection))
        registerProcessor(MqttMessageType.PINGRESP, TapConnectionMessageHandler(connection))
        registerProcessor(MqttMessageType.PUBLISH, this.messageProcessor)
        registerProcessor(MqttMessageType.PUBACK, PubAckHandler(connection))
        registerHandlers()
        registerIpAcquiredListener()
    }

    override fun toMessage(msg: MqttMessage): MqttMessage {
        return msg
    }

    override fun getMessageType(message: MqttMessage): MqttMessageType {
        return message.fixedHeader().messageType()
    }

    fun registerHandlers(){
        messageProcessor.registerHandler(1001,ConnectionHeartbeatHandler(connection))
    }
    fun registerIpAcquiredListener(){
        // This needs connection.eventHandler to exist already, and TapConnection initializes that
        // field before it creates this dispatcher.
        connection.eventHandler.addOnIpAcquiredListener {
            val messageId : String = MessageIdGenerator.generate()
            // The connect message and the state change are made only when the send task runs. The
            // message carries the same id that send returns.
            connection.send(messageId) {
                val connectMessage : MqttMessage = MessageCreator.createConnectMessage(connectId = connectId, messageId = messageId, config = config)
                connection.eventHandler.onStateChanged(connection, 6)
                connectMessage
            }
        }
    }
}
