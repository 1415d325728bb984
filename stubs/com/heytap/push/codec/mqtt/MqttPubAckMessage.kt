// Stand-in for the vendor fork of netty-codec-mqtt's PUBACK message.
package com.heytap.push.codec.mqtt

import io.netty.handler.codec.mqtt.MqttFixedHeader

class MqttPubAckMessage(
    fixedHeader: MqttFixedHeader,
    private val variableHeader: MqttMessageIdVariableHeader
) : MqttMessage(fixedHeader, variableHeader) {
    override fun variableHeader(): MqttMessageIdVariableHeader = variableHeader
}
