package app.core

/**
 * One HTTP request of the track upload: its url, method, headers, query params, body and sign,
 * and the configs that travel with it into the TrackResponse. A request with a body is a POST,
 * one without a GET.
 */
class TrackRequest private constructor(
    val url: String,
    val method: String,
    val headers: Map<String, String>,
    val params: Map<String, Any>,
    val body: ByteArray?,
    val sign: String?,
    val configs: Map<String, String>,
) {

    class TrackRequestBuilderParams {
        private val headers = LinkedHashMap<String, String>()
        private val params = LinkedHashMap<String, Any>()
        private val configs = LinkedHashMap<String, String>()
        private var body: ByteArray? = null
        private var sign: String? = null

        fun addHeader(key: String, value: String) = apply { headers[key] = value }

        fun setParams(params: Map<String, Any>) = apply {
            this.params.clear()
            this.params.putAll(params)
        }

        fun setBody(body: ByteArray?) = apply { this.body = body }

        fun setSign(sign: String?) = apply { this.sign = sign }

        /** The connect and read timeouts, in ms, that the network control applies. */
        fun setTimeouts() = apply {
            configs[CONNECT_TIMEOUT] = DEFAULT_TIMEOUT.toString()
            configs[READ_TIMEOUT] = DEFAULT_TIMEOUT.toString()
        }

        fun build(url: String): TrackRequest =
            TrackRequest(url, if (body != null) "POST" else "GET", headers.toMap(), params.toMap(), body, sign, configs.toMap())
    }

    companion object {
        const val CONNECT_TIMEOUT = "connectTimeout"
        const val READ_TIMEOUT = "readTimeout"
        private const val DEFAULT_TIMEOUT = 10000
    }
}
