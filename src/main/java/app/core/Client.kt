package app.core

import java.security.KeyStore
import java.util.Collections
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.Call
import okhttp3.ConnectionPool
import okhttp3.EventListener
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * The network stack's HTTP client: an OkHttp client, the retry switches that the retry logic reads
 * when a request sets none of its own, and the hosts that the host lists have named. It makes the
 * calls of a Retrofit service too (its call factory).
 */
class Client private constructor(builder: HttpClientBuilder) : Call.Factory {

    private val okHttpClient: OkHttpClient = builder.okHttpBuilder.build()
    private val retryOnTimeout = builder.retryOnTimeout
    private val retryEnabled = builder.retryEnabled
    private val sessionCacheConfig: SessionCacheConfig? = builder.sessionCacheConfig
    private val hostCache: MutableSet<String> = Collections.synchronizedSet(LinkedHashSet())

    /** A client with OkHttp's defaults. */
    constructor() : this(HttpClientBuilder())

    override fun newCall(request: Request): Call = okHttpClient.newCall(request)

    /** A builder that starts from this client's settings. */
    fun newBuilder(): HttpClientBuilder = HttpClientBuilder(this)

    fun connectionPool(): ConnectionPool = okHttpClient.connectionPool

    fun retryOnConnectionFailure(): Boolean = okHttpClient.retryOnConnectionFailure

    fun retryOnTimeout(): Boolean = retryOnTimeout

    fun retryEnabled(): Boolean = retryEnabled

    fun getHostCache(): MutableSet<String> = hostCache

    class HttpClientBuilder() {
        internal var okHttpBuilder = OkHttpClient.Builder()

        /** Requests are retried after a timeout and by the retry logic unless they say otherwise. */
        internal var retryOnTimeout = true
        internal var retryEnabled = true
        internal var sessionCacheConfig: SessionCacheConfig? = null

        internal constructor(client: Client) : this() {
            okHttpBuilder = client.okHttpClient.newBuilder()
            retryOnTimeout = client.retryOnTimeout
            retryEnabled = client.retryEnabled
            sessionCacheConfig = client.sessionCacheConfig
        }

        /**
         * The settings that the client's HTTP DNS, retry and statistics set-up is made from. The
         * set-up itself (HeyCenter) is not in the build, so the client only keeps them.
         */
        fun config(config: SessionCacheConfig) = apply { sessionCacheConfig = config }

        fun retryOnConnectionFailure(retry: Boolean) = apply { okHttpBuilder.retryOnConnectionFailure(retry) }

        fun followRedirects(follow: Boolean) = apply { okHttpBuilder.followRedirects(follow) }

        fun followSslRedirects(follow: Boolean) = apply { okHttpBuilder.followSslRedirects(follow) }

        /** The certificates are checked by the platform's default trust manager. */
        fun sslSocketFactory(factory: SSLSocketFactory) = apply {
            val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            trustManagerFactory.init(null as KeyStore?)
            val trustManager = trustManagerFactory.trustManagers.filterIsInstance<X509TrustManager>().first()
            okHttpBuilder.sslSocketFactory(factory, trustManager)
        }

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
