/*
 * Builds and sends a signed, encrypted upload of tracking content. sendRequest compresses the
 * content and encrypts it, then builds the common query parameters, including the iv returned by
 * the encryption. It signs those parameters together with the encrypted body and the app secret,
 * then sends the request to a path built from the region and the module id. The sign goes into the
 * parameters and is also set on the request.
 */
package app.core

import com.oplus.nearx.track.internal.utils.Logger
import com.oplus.nearx.track.internal.utils.PhoneMsgUtil
import java.security.SecureRandom
import java.util.HashMap

class SignedUploadRequest(appId: Long) : BaseTrackRequest(appId) {

    /**
     * 对参数签名
     */
    fun signParams(paramMap: Map<String, Any>, body: ByteArray?, appSecret: String): String {
        // The !! throws NullPointerException if no query string is built; the string is encoded
        // with the body, or an empty array when body is null, and the result is then encoded with
        // the secret before hashing.
        val swap = buildQueryString(paramMap)!!
        val dataEncode = CryptoUtil.encode(swap.toByteArray(), body ?: ByteArray(0))
        val signBytes = dataEncode?.let {
            CryptoUtil.encode(it, appSecret.toByteArray())
        }
        return HashUtil.hash(signBytes!!)
    }

    fun buildCommonParams(appId: Long, iv: String): Map<String, Any> {
        val newParams = HashMap<String, Any>().apply {
            // The 20 random bytes go into a discarded array; only the nonce below is taken from
            // this generator.
            val random = SecureRandom().apply {
                nextBytes(ByteArray(20))
            }
            // nextInt(10000) gives 0 to 9999, so the nonce runs from 1000 to 10999 and is never
            // empty.
            val nonceString = (random.nextInt(10000) + 1000).toString()
            // Unix time in whole seconds.
            val timestamp = (System.currentTimeMillis() / 1000).toString()
            val appKey = getAppKey()

            // Optional keys are added only when non-empty, so they never appear blank in the
            // parameters that get signed.
            if (appKey.isNotEmpty()) put("app_key", appKey)
            val brand = PhoneMsgUtil.w()
            if (brand.isNotEmpty()) put("brand", brand)
            if (iv.isNotEmpty()) put("iv", iv)
            if (nonceString.isNotEmpty()) put("nonce", nonceString)
            put("timestamp", timestamp)
            put("sdk_version", 30409.toString())
        }
        return newParams
    }

    fun sendRequest(uploadHost: String, content: String): TrackResponse {
        val group = HashUtil.compress(content)
        // The returned pair's first value is sent as the body and its second is passed on as the
        // iv parameter.
        val encryptBody = encryptBody(data = group, appSecret = getAppSecret())
        val commonParams = buildCommonParams(getModuleId(), encryptBody.second)

        val sign = signParams(commonParams, encryptBody.first, getAppSecret()) ?: ""

        // The sign is computed over commonParams before it is added, so "sign" itself is not part
        // of the signed data.
        val newParams = HashMap<String, Any>().apply {
            putAll(commonParams)
            put("sign", sign)
        }
        Logger.b(
            ContextHolder.getLogger(), "TrackUpload", "TrackUploadRequest sendRequest appId[" + getModuleId() + "] sign[" + sign + "] newParams=[" + newParams + "]",
            null, null, 12, null
        )
        val request = TrackRequest.TrackRequestBuilderParams().addHeader("Content-Encoding", "gzip")
            .addHeader("Content-Type", "text/json; charset=UTF-8")
            .setParams(newParams)
            .setBody(encryptBody.first)
            .setSign(sign)
            .setTimeouts()
            .build(uploadHost + "/v3_1/" + AppContext.getRegion() + "/" + getModuleId())
        return NetworkControlFactory.instance.createNetworkControl(this.getModuleId(), request).execute()
    }
}
