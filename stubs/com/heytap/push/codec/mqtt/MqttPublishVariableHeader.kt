// Stand-in for the vendor fork of netty-codec-mqtt's PUBLISH header: the channel sequence, the
// packet id and the vendor's message id, in place of netty's topic name.
package com.heytap.push.codec.mqtt

class MqttPublishVariableHeader(
    private val sequence: Short,
    private val packetId: Short,
    private val messageId: String
) {
    fun sequence(): Short = sequence

    fun packetId(): Short = packetId

    fun messageId(): String = messageId

    override fun toString(): String =
        "MqttPublishVariableHeader[sequence=$sequence, packetId=$packetId, messageId=$messageId]"
}
