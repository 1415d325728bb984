/*
 * Sends a TrackRequest through one HTTP client shared by the companion and turns the reply into a
 * TrackResponse. execute2 builds the request from requestUrl, the request headers and a sign
 * header, then sends it. It copies status, message, joined headers, body and length into the
 * response. Any exception becomes a 400 response with the exception message and empty headers and
 * body. The client is built once when the companion loads, with 10-second timeouts and TLS setup.
 */
package app.core

import okhttp3.Request

import android.content.Context
import android.net.SSLSessionCache
import java.net.HttpURLConnection
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext

/**
 * Subclass of NetworkRequest that sends the track request through the shared HTTP client.
 */
class OkHttpRequest(timeout: Long, trackRequest: TrackRequest) :
    NetworkRequest(timeout, trackRequest) {

    private val headerBuilder = Request.Builder()

    override fun execute2(): TrackResponse? {
        return try {
            val requestUrl = requestUrl()
            ContextHolder.getLogger().b("RequestNet_OKHttp", "requestUrl=[$requestUrl]")
            applyHeaders()
            // Only the exact string "POST" takes this branch, and other methods go as GET; a POST
            // with no body leaves the builder unchanged, so it is also sent as GET.
            val request2 = if (trackRequest().method == "POST") {
                headerBuilder.url(requestUrl)
                    .let { builder ->
                        trackRequest().body?.let { bodyBytes ->
                            builder.post(Request2Body.create(null, bodyBytes))
                        } ?: builder
                    }
                    .build()
            } else {
                headerBuilder.url(requestUrl).get().build()
            }
            val okResp = httpClient.newCall(request2).execute()
            val body = okResp.body()?.let { it.bytes() }
            val contentLength = okResp.body()?.let { it.contentLength() }
            // Header names whose value list is null or empty are dropped, and each remaining list
            // is joined into one string by CollectionUtils.join.
            val headerMap = okResp
                .headers()
                .toMultimap()
                .filter { entry -> !entry.value.isNullOrEmpty() }
                .map { entry -> entry.key to CollectionUtils.join(entry.value) }
                .toMap().toImmutableMap()

            TrackResponse(
                okResp.code(),
                okResp.message(),
                headerMap,
                body ?: ByteArray(0),
                contentLength ?: 0L,
                trackRequest().configs
            )

        } catch (e: Exception) {
            ContextHolder.getLogger().d(
                "OkHttpClientNetwork",
                "Request error " + e + ", url = " + trackRequest().url
            )
            TrackResponse(
                HttpURLConnection.HTTP_BAD_REQUEST,
                e.message ?: "",
                LinkedHashMap<String, String>(),
                ByteArray(0),
                0,
                trackRequest().configs
            )
        }
    }

    fun applyHeaders() {
        for ((key, value) in trackRequest().headers.entries) {
            headerBuilder.addHeader(key, value)
        }
        // A request without a sign still gets the sign header, with an empty value.
        headerBuilder.addHeader("sign", trackRequest().sign ?: "")
    }

    companion object {
        private val httpClient: Client
        private var sslReady = false
        private var sslProviderAvailable = false

        init {
            sslReady = true
            // This is true only if reading ApiConfig.baseUrl throws nothing; because sslReady is
            // set just above, it alone decides whether the compat interceptor is added.
            sslProviderAvailable = runCatching { ApiConfig.baseUrl }.isSuccess
            val builder = Client.HttpClientBuilder()
            val platform = TlsPlatform
            val trustManager = platform.trustManager()
            val sslSocketFactory = trustManager?.let { platform.socketFactory(it, getSessionCache(this)) }
            val sslContext = SSLContext.getInstance("TLS")
                ?.apply {
                    init(null, null, null)
                }
            // A socket factory is set only when a trust manager exists; the platform factory is
            // preferred, then the default TLS context's factory.
            if (trustManager != null) {
                (sslSocketFactory ?: sslContext?.socketFactory)?.let { factory ->
                    builder.sslSocketFactory(factory, trustManager)
                }
            }
            if (sslReady && sslProviderAvailable) {
                builder.addInterceptor(SslCompatInterceptor())
            }
            httpClient = builder
                .connectTimeout(
                    10000L,
                    TimeUnit.MILLISECONDS
                )
                .readTimeout(10000L, TimeUnit.MILLISECONDS)
                .writeTimeout(10000L, TimeUnit.MILLISECONDS)
                .eventListenerFactory(EventListenerFactory())
                .build()
        }

        private fun getSessionCache(companion: Companion): SSLSessionCache? {
            return companion.createSessionCache()
        }

        /**
         * Any failure creating the cache directory or the cache yields null, which is then passed
         * to the platform socket factory.
         */
        private fun createSessionCache(): SSLSessionCache? = runCatching {
            SSLSessionCache(AppContext.context().getDir("track_sslcache", Context.MODE_PRIVATE))
        }.getOrNull()
    }
}
