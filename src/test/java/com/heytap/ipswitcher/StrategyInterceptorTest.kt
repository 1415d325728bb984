/*
 * Drives StrategyInterceptor through a fake DNS chain for a host that has no strategy configured.
 * The interceptor turns the chain's code 0 into 100 with the DEFAULT strategy when addresses come
 * back, and into 120 when the list is empty.
 */
package com.heytap.ipswitcher

import app.core.DnsIndex
import app.core.DnsInterceptor
import app.core.DnsRequest
import app.core.DnsResponse
import app.core.IpSwitchRouter
import app.core.Strategy
import okhttp3.httpdns.IpInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Test
import java.net.InetAddress

class StrategyInterceptorTest {
    /**
     * The chain always asks for "api.example" and ignores the request handed to proceed, answering
     * code 0 with the given list.
     */
    private fun chain(ips: MutableList<IpInfo>) = object : DnsInterceptor.Chain {
        val request = DnsRequest(dnsIndex = DnsIndex("api.example"))
        override fun request() = request
        override fun proceed(request: DnsRequest) = DnsResponse(0, null, ips)
    }

    @Test
    fun hostWithoutStrategyKeepsEveryAddressAsCopiesAndNoAddressIsAMiss() {
        val router = IpSwitchRouter()
        val v4 = InetAddress.getByName("127.0.0.1")
        val v6 = InetAddress.getByName("::1")
        val info = IpInfo(host = "api.example", ip = "127.0.0.1", weight = 1).apply {
            inetAddress = v4
            inetAddressList = mutableListOf(v4, v6)
        }
        val interceptor = StrategyInterceptor(router, null)

        val resolved = interceptor.intercept(chain(mutableListOf(info)))
        assertEquals(100, resolved.code)
        assertEquals(Strategy.DEFAULT, resolved.strategy)
        assertEquals(1, resolved.ipList.size)
        // The result holds a new IpInfo rather than the chain's own, yet keeps both addresses in
        // their original order.
        assertNotSame(info, resolved.ipList[0])
        assertEquals(listOf(v4, v6), resolved.ipList[0].inetAddressList)

        // the server gave no address: the strategy misses
        val missed = interceptor.intercept(chain(mutableListOf()))
        assertEquals(120, missed.code)
        assertEquals(0, missed.ipList.size)
    }
}
