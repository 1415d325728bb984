package app.core

import java.util.Collections
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager
import okhttp3.Call
import okhttp3.ConnectionPool
import okhttp3.EventListener
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * The network stack's HTTP client: an OkHttp client, the retry switches that the retry logic reads
 * when a request sets none of its own, and the hosts that the host lists have named.
 */
class Client private constructor(builder: HttpClientBuilder) {

    private val okHttpClient: OkHttpClient = builder.okHttpBuilder.build()
    private val retryOnTimeout = builder.retryOnTimeout
    private val retryEnabled = builder.retryEnabled
    private val hostCache: MutableSet<String> = Collections.synchronizedSet(LinkedHashSet())

    fun newCall(request: Request): Call = okHttpClient.newCall(request)

    fun connectionPool(): ConnectionPool = okHttpClient.connectionPool

    fun retryOnConnectionFailure(): Boolean = okHttpClient.retryOnConnectionFailure

    fun retryOnTimeout(): Boolean = retryOnTimeout

    fun retryEnabled(): Boolean = retryEnabled

    fun getHostCache(): MutableSet<String> = hostCache

    class HttpClientBuilder {
        internal val okHttpBuilder = OkHttpClient.Builder()

        /** Requests are retried after a timeout and by the retry logic unless they say otherwise. */
        internal var retryOnTimeout = true
        internal var retryEnabled = true

        fun sslSocketFactory(factory: SSLSocketFactory, trustManager: X509TrustManager) = apply {
            okHttpBuilder.sslSocketFactory(factory, trustManager)
        }

        fun addInterceptor(interceptor: Interceptor) = apply { okHttpBuilder.addInterceptor(interceptor) }

        fun interceptors(): MutableList<Interceptor> = okHttpBuilder.interceptors()

        fun connectTimeout(timeout: Long, unit: TimeUnit) = apply { okHttpBuilder.connectTimeout(timeout, unit) }

        fun readTimeout(timeout: Long, unit: TimeUnit) = apply { okHttpBuilder.readTimeout(timeout, unit) }

        fun writeTimeout(timeout: Long, unit: TimeUnit) = apply { okHttpBuilder.writeTimeout(timeout, unit) }

        fun eventListenerFactory(factory: EventListener.Factory) = apply { okHttpBuilder.eventListenerFactory(factory) }

        fun build(): Client = Client(this)
    }
}
