// Stand-in for the vendor fork of netty-codec-mqtt's packet-id header, which also carries the
// vendor's message id.
package com.heytap.push.codec.mqtt

class MqttMessageIdVariableHeader(private val packetId: Short, private val messageId: String) {
    fun packetId(): Short = packetId

    fun messageId(): String = messageId

    override fun toString(): String = "MqttMessageIdVariableHeader[packetId=$packetId, messageId=$messageId]"
}
