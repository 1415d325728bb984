// Stand-in for the vendor fork of netty-codec-mqtt's CONNECT message.
package com.heytap.push.codec.mqtt

import io.netty.handler.codec.mqtt.MqttFixedHeader

class MqttConnectMessage(
    fixedHeader: MqttFixedHeader,
    private val variableHeader: MqttConnectVariableHeader,
    private val payload: MqttConnectPayload
) : MqttMessage(fixedHeader, variableHeader, payload) {
    override fun variableHeader(): MqttConnectVariableHeader = variableHeader

    override fun payload(): MqttConnectPayload = payload
}
