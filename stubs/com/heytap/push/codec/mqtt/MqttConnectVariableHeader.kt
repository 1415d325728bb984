// Stand-in for the vendor fork of netty-codec-mqtt's CONNECT variable header: protocol name and
// level, the connect flags and the keep-alive time.
package com.heytap.push.codec.mqtt

data class MqttConnectVariableHeader(
    val name: String,
    val version: Byte,
    val cleanSession: Boolean,
    val willRetain: Boolean,
    val willFlag: Boolean,
    val hasWill: Boolean,
    val hasPassword: Boolean,
    val hasUserName: Boolean,
    val isSecure: Boolean,
    val keepAlive: Int
)
