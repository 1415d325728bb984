// Stand-in for the vendor fork of netty-codec-mqtt's CONNECT payload, which carries the vendor's
// client, device and app identity.
package com.heytap.push.codec.mqtt

data class MqttConnectPayload(
    val clientId: String? = null,
    val deviceId: String? = null,
    val appId: String? = null,
    val appSecret: String? = null,
    val region: String? = null,
    val version: String? = null,
    val packageName: String? = null,
    val username: String? = null,
    val messageId: String? = null
)
