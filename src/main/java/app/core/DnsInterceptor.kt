package app.core

/**
 * A step of the HTTP stack's DNS chain: it may change the request, pass it on with
 * [Chain.proceed], and change the addresses that come back.
 */
interface DnsInterceptor {
    fun intercept(chain: Chain): DnsResponse

    interface Chain {
        fun request(): DnsRequest

        fun proceed(request: DnsRequest): DnsResponse
    }
}
