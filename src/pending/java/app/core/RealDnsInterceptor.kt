/*
 * Resolves DNS for a request inside an interceptor chain. Local-only chains skip the chain and use
 * the injected lookup. Otherwise the rest of the chain runs: a successful response with non-empty
 * data is rebuilt with code 100, and any other result falls back to the local lookup with code
 * 101.
 */
package app.core

import com.heytap.common.bean.DnsType
import okhttp3.httpdns.IpInfo

class RealDnsInterceptor(
    private val lookup: (String) -> Iterable<IpInfo>,
    private val logger: AppLogger?
) : DnsInterceptor {

    override fun intercept(chain: DnsInterceptor.Chain): DnsResponse {
        val request = chain.request()
        if (chain is LocalOnlyChain && chain.isLocalOnly()) {
            return resolveLocal(request)
        }

        val response = chain.proceed(request)
        return if (!response.data.isNullOrEmpty() && response.isSuccessful) {
            response.newBuilder().code(HTTP_SERVER_DNS).build()
        } else {
            resolveLocal(request)
        }
    }

    fun resolveLocal(request: DnsRequest): DnsResponse {
        logger?.debug(TAG, "start use default local dns lookup ${request.url.host}")
        val builder = DnsResponse.Builder(request)
        return builder.body(
            lookup(request.url.host).map {
                IpInfo(
                    host = request.url.host,
                    dnsGroupType = DnsType.TYPE_LOCAL.value(),
                    ip = it.ip
                ).apply {
                    inetAddress = it.inetAddress
                    inetAddressList = it.inetAddressList
                    logger?.debug(TAG, "use default local dns lookup $host:$this")
                }
            }.toList()
        ).code(HTTP_LOCAL_DNS).build()
    }

    private companion object {
        const val TAG = "RealDnsInterceptor"
        const val HTTP_SERVER_DNS = 100
        const val HTTP_LOCAL_DNS = 101
    }
}
