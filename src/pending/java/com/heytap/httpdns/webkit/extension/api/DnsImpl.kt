/*
 * Resolves host names through HeyCenter's lookup and turns each returned record into DnsAddress
 * entries. Both resolve and resolveByType wrap their arguments in a DnsRequest and share
 * resolveRequest. A record can yield several addresses, one per inet address that has a host
 * address string, and all of them share that record's ttl, weight and port.
 */
package com.heytap.httpdns.webkit.extension.api

import app.core.AppLogger
import app.core.CollectionUtils
import core.DnsAddress
import core.DnsRequest
import core.DnsResolver
import app.core.HostUtils
import com.heytap.nearx.taphttp.core.HeyCenter

class DnsImpl(private val heyCenter: HeyCenter) : DnsResolver {

    private val logger: AppLogger by lazy {
        heyCenter.getLogger()
    }

    override fun resolve(host: String): List<DnsAddress> {
        return resolveRequest(DnsRequest(host))
    }

    override fun resolveByType(host: String, type: Int): List<DnsAddress> {
        return resolveRequest(DnsRequest(host, type))
    }

    private fun resolveRequest(dnsRequest: DnsRequest): List<DnsAddress> {
        // The lambda passed to lookup logs a fall back to local DNS and returns an empty list.
        val ipInfoList = heyCenter.lookup(dnsRequest.host, dnsRequest.type) {
            logger.log(TAG, "fall back to local dns")
            CollectionUtils.emptyList()
        }
        if (!ipInfoList.isNullOrEmpty()) {
            logger.log(TAG, "http dns lookup size: ${ipInfoList.size}")
            val ipList = mutableListOf<DnsAddress>()
            for (ipInfo in ipInfoList) {
                // A record whose ip field is not a valid IP still yields its addresses, but with
                // ttl 0.
                val ttl = if (HostUtils.isValidIp(ipInfo.ip)) {
                    ipInfo.ttl
                } else {
                    0L
                }
                ipInfo.inetAddressList?.forEach {
                    it.hostAddress?.let { ip ->
                        val ipAddress = DnsAddress(
                            ip,
                            ttl,
                            ipInfo.weight,
                            ipInfo.port
                        )
                        ipList.add(ipAddress)
                    }
                }
            }
            return ipList
        } else {
            logger.log(TAG, "http dns lookup is empty")
            return CollectionUtils.emptyList()
        }
    }

    companion object {
        private const val TAG = "DnsNearX"
    }
}
