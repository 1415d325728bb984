package app.core

import okhttp3.httpdns.IpInfo

/**
 * The answer of the DNS chain: a result code (100 resolved, 120 no address fits the host's
 * strategy), the strategy applied and the host's addresses in the order to try them.
 */
class DnsResponse(
    val code: Int,
    val strategy: Strategy?,
    val ipList: MutableList<IpInfo>
) {
    fun toBuilder(): Builder = Builder(code, strategy, ipList)

    class Builder(
        private var code: Int = 100,
        private var strategy: Strategy? = null,
        private var ipList: MutableList<IpInfo> = ArrayList()
    ) {
        fun withCode(code: Int) = apply { this.code = code }

        fun withStrategy(strategy: Strategy?) = apply { this.strategy = strategy }

        fun withIpList(ipList: MutableList<IpInfo>) = apply { this.ipList = ipList }

        fun build(): DnsResponse = DnsResponse(code, strategy, ipList)
    }
}
