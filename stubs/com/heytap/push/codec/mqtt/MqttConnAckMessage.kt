// Stand-in for the vendor fork of netty-codec-mqtt's CONNACK message, with the fork's return codes.
package com.heytap.push.codec.mqtt

import io.netty.handler.codec.mqtt.MqttFixedHeader

class MqttConnAckMessage(
    fixedHeader: MqttFixedHeader,
    private val variableHeader: MqttConnAckVariableHeader
) : MqttMessage(fixedHeader, variableHeader) {
    override fun variableHeader(): MqttConnAckVariableHeader = variableHeader
}

class MqttConnAckVariableHeader(
    private val connectReturnCode: MqttConnectReturnCode,
    private val sessionPresent: Boolean
) {
    fun connectReturnCode(): MqttConnectReturnCode = connectReturnCode

    fun isSessionPresent(): Boolean = sessionPresent

    override fun toString(): String = "MqttConnAckVariableHeader[connectReturnCode=$connectReturnCode, sessionPresent=$sessionPresent]"
}
