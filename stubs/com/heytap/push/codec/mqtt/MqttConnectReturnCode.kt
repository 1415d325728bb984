// Stand-in for the vendor fork of netty-codec-mqtt's CONNACK return code: netty's MQTT 3.1.1
// codes and server-busy, plus the two refusals the vendor server adds. The other MQTT classes the
// code uses come from io.netty.handler.codec.mqtt.
package com.heytap.push.codec.mqtt

enum class MqttConnectReturnCode {
    CONNECTION_ACCEPTED,
    CONNECTION_REFUSED_UNACCEPTABLE_PROTOCOL_VERSION,
    CONNECTION_REFUSED_IDENTIFIER_REJECTED,
    CONNECTION_REFUSED_SERVER_UNAVAILABLE,
    CONNECTION_REFUSED_BAD_USER_NAME_OR_PASSWORD,
    CONNECTION_REFUSED_NOT_AUTHORIZED,
    CONNECTION_REFUSED_SERVER_BUSY,
    CONNECTION_REFUSED_REPEAT_CONNECTION,
    CONNECTION_REFUSED_IDENTIFIER_LOSE
}
