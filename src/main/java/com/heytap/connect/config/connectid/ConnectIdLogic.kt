/*
 * Resolves the connect ID for a client. onAttach fetches the device, HTTP and JSON components,
 * then, on the client's executor, looks for an ID already registered in the key-value store under
 * the constructor ID. If none is stored, it sends a signed registration request; a response code
 * of 0 puts the returned ID into memory and into the store. getConnectId returns the registered ID
 * once it is known, otherwise the constructor ID. onAttach must run before any registration or
 * JSON helper call, since it assigns the lateinit components.
 */
package com.heytap.connect.config.connectid

import app.core.ClientPlugin
import app.core.ConnectConfig
import app.core.ConnectIdProvider
import com.heytap.connect_dns.impl.DeviceInfo
import app.core.DnsLogger
import app.core.HttpRequest
import app.core.KeyValueStore
import app.core.RequestSigner
import com.heytap.connect.TapConnectClient
import com.heytap.connect.api.message.JsonSerializer
import com.heytap.connect.api.request.IHttpClient
import com.heytap.connect.api.request.Method

class ConnectIdLogic(
    private val connectId: String,
    private val kv: KeyValueStore
) : ClientPlugin, ConnectIdProvider {

    private lateinit var iDevice: DeviceInfo
    private lateinit var iHttpClient: IHttpClient
    private lateinit var iJsonParser: JsonSerializer<Any, Any>
    private var logger: DnsLogger? = null
    /**
     * Empty means no registered ID is known yet, and getConnectId then falls back to the
     * constructor ID.
     */
    private var cachedConnectId: String = ""
    private var config: ConnectConfig? = null

    fun onIDChecking(connectId: String) {
        log("onIDChecking...")
    }

    private fun log(message: String) = logger?.info("ConnectId", message)

    override fun onIdRegistered(connectId: String, fromCache: Boolean) {
        log("onIDRegistered on ${if (fromCache) "Cache" else "Net"}...[id: $connectId] ")
    }

    override fun getConnectId(): String {
        return if (cachedConnectId.isNotEmpty()) cachedConnectId else connectId
    }

    override fun onAttach(client: TapConnectClient, logger: DnsLogger, config: ConnectConfig) {
        // The !! assertions throw NullPointerException if the client has no DeviceInfo or
        // IHttpClient component, so attaching fails early.
        iDevice = client.getComponent(DeviceInfo::class.java)!!
        iHttpClient = client.getComponent(IHttpClient::class.java)!!
        iJsonParser = client.getComponent(JsonSerializer::class.java) as JsonSerializer<Any, Any>
        this.logger = logger
        this.config = config
        // The store lookup and any network registration run through client.execute rather than
        // directly in the caller.
        client.execute {
            onIDChecking(connectId)
            // The store is keyed by the constructor ID. The empty default stands for "not
            // registered", so an empty stored value also triggers registration.
            cachedConnectId = kv.get(connectId, "") as String
            if (cachedConnectId.isNullOrEmpty()) {
                log("current connectId $connectId has not registered, try to send registering Request")
                registerConnectId(client) { registeredId ->
                    kv.put(connectId, registeredId)
                    onIdRegistered(registeredId)
                }
            } else {
                onIdRegistered(cachedConnectId, true)
            }
        }
    }

    private fun registerConnectId(client: TapConnectClient, callback: (String) -> Unit) {
        try {
            // The package name and region come from config when it is present, otherwise from the
            // device's package name and "CN".
            val params = mapOf(
                "app_package" to (config?.appPackage() ?: iDevice.packageName),
                "lc_id" to connectId,
                "brand" to iDevice.brand,
                "model" to iDevice.model,
                "regionCode" to (config?.region() ?: "CN"),
            )
            val signParams = RequestSigner.sign(config?.appId() ?: "", config?.appSecret() ?: "", params)

            val url = config?.registerUrl()?.takeIf { it.isNotEmpty() } ?: ""

            log("on connectId register Request params: $signParams")
            val response = iHttpClient.execute(
                HttpRequest.Builder()
                    .url(url)
                    .method(Method.POST)
                    .params(signParams)
                    .build()
            )

            // Only a successful HTTP status combined with a body code of 0 updates cachedConnectId
            // and runs the callback. Every other path only logs, so the ID stays unregistered.
            if (response.isSuccessful()) {
                val responseBody = parseJson(String(response.body()!!, Charsets.UTF_8))
                log("on connectId register Response body: $responseBody")
                // A missing code becomes "-1" and counts as a failure. A non-numeric code throws
                // NumberFormatException, which the catch below logs.
                if (getJsonString(responseBody, "code", "-1").toInt() == 0) {
                    // If data has no lc_id, the constructor ID itself is cached and stored as the
                    // registered ID.
                    cachedConnectId = getJsonString(getJsonValue(responseBody, "data"), "lc_id", connectId)
                    callback(cachedConnectId)
                    client.statistics
                } else {
                    client.statistics
                    val errorMsg = getJsonString(responseBody, "message", "")
                    logger?.error("ConnectId", "on ConnectId register failed, error msg is: $errorMsg")
                }
            } else {
                client.statistics
                val errorMsg = response.errorMessage()
                logger?.error("ConnectId", "on ConnectId register failed, error msg is: $errorMsg")
            }
        } catch (e: Exception) {
            // Failures in signing, the request or parsing are logged and swallowed, so the
            // callback never runs and the store is left unchanged.
            logger?.error("ConnectId", "on ConnectId register failed, error msg is: $e")
        }
    }

    private fun parseJson(jsonString: String): Any {
        return iJsonParser.parse(jsonString)
    }

    private fun getJsonValue(value: Any, key: String): Any {
        return iJsonParser.getValue(value, key)
    }

    /**
     * Returns the default when the field is absent, per the serializer's getString contract.
     */
    private fun getJsonString(json: Any, field: String, default: String): String {
        return iJsonParser.getString(json, field, default)
    }
}
