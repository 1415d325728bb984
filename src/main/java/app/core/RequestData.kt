package app.core

/**
 * One HTTP exchange as the HTTP stack's request handlers see it: method, url, headers, the body
 * and its length (computed when asked) and per-request settings such as the timeouts.
 */
class RequestData(
    val method: Int,
    val url: String,
    val headers: Map<String, String>,
    val bodyFunction: () -> ByteArray?,
    val contentLengthFunction: () -> Long,
    val configs: Map<String, Any>
)
