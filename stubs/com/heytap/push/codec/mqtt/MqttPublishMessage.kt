// Stand-in for the vendor fork of netty-codec-mqtt's PUBLISH message; its payload is the body bytes.
package com.heytap.push.codec.mqtt

import io.netty.buffer.ByteBuf
import io.netty.handler.codec.mqtt.MqttFixedHeader

class MqttPublishMessage(
    fixedHeader: MqttFixedHeader,
    private val variableHeader: MqttPublishVariableHeader,
    private val payload: ByteBuf
) : MqttMessage(fixedHeader, variableHeader, payload) {
    override fun variableHeader(): MqttPublishVariableHeader = variableHeader

    override fun payload(): ByteBuf = payload
}
