package app.core

import java.security.SecureRandom
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Signs the parameters of a request to the long-connection server: adds the app id, a timestamp
 * and a nonce, and the HMAC-SHA256 (keyed by the app secret) of all of them sorted by name.
 */
object RequestSigner {
    @JvmStatic
    fun sign(appId: String, appSecret: String, params: Map<String, String>): Map<String, String> {
        val signed = sortedMapOf<String, String>()
        signed.putAll(params)
        signed["app_id"] = appId
        signed["timestamp"] = System.currentTimeMillis().toString()
        signed["nonce"] = (SecureRandom().nextInt(900000) + 100000).toString()
        val text = signed.entries.joinToString("&") { "${it.key}=${it.value}" }
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(appSecret.ifEmpty { appId }.ifEmpty { "-" }.toByteArray(Charsets.UTF_8), "HmacSHA256"))
        signed["sign"] = mac.doFinal(text.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
        return signed
    }
}
