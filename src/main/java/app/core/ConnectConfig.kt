package app.core

/**
 * The settings of a long-connection client, made once by TapConnectClient from its Builder and the
 * [ClientDefaults]: the identity sent in CONNECT, the MQTT connect flags, and the client's limits.
 */
data class ConnectConfig(
    val packageName: String,
    val sdkVersion: String,
    val deviceId: String?,
    val appVersion: String,
    val userName: String?,
    val maxRetries: Int,
    val isSecure: Boolean,
    val metadata: String,
    val cleanSession: Boolean,
    val keepAlive: Int,
    val maxBytesInMessage: Int,
    val hasMessageAck: Boolean,
    val hasMessageTimeOut: Boolean,
    val connectTimeOut: Int,
    val appId: String,
    val accessKey: String,
    val region: String,
    val registerPath: String,
    val keyValueStore: KeyValueStore,
    val clientDefaults: ClientDefaults,
    val needCancelExecutorsWhileClose: Boolean
) {
    val willRetain: Boolean = false
    val willFlag: Boolean = false
    val hasWill: Boolean = false
    val hasPassword: Boolean = false

    /** How many addresses one connect tries before it gives up. */
    fun maxRetries(): Int = maxRetries

    fun isMessageTimeoutEnabled(): Boolean = hasMessageTimeOut

    /** Whether received publish messages are acknowledged. */
    fun getProcessorOptions(): Boolean = hasMessageAck

    fun appPackage(): String = packageName

    fun region(): String = region

    fun appId(): String = appId

    fun appSecret(): String = accessKey

    fun registerUrl(): String = registerPath
}
