/*
 * Post-processes a DNS lookup. It lets the chain resolve the host, orders the returned addresses
 * by weight, and keeps only the addresses that the host's configured strategy allows. The strategy
 * text and the address scores come from the IpSwitchRouter, and misses are reported through its
 * StatHandler. The rebuilt response carries a result code, the parsed strategy and copies of the
 * surviving IpInfo entries.
 */
package com.heytap.ipswitcher

import app.core.AppLogger
import app.core.DnsInterceptor
import app.core.DnsResponse
import app.core.IpSwitchRouter
import app.core.Strategy
import com.heytap.common.util.randomWeight
import okhttp3.httpdns.IpInfo
import java.util.ArrayList
import java.util.concurrent.CopyOnWriteArrayList

class StrategyInterceptor(
    val ipSwitcherCenter: IpSwitchRouter,
    private val logger: AppLogger?
) : DnsInterceptor {
    private val tag = "StrategyInterceptor"
    /**
     * This result code marks a miss: no configured strategy, no resolved addresses, or nothing
     * left after filtering. Otherwise the code stays 100.
     */
    private val strategyCode = 120

    override fun intercept(chain: DnsInterceptor.Chain): DnsResponse {
        val req = chain.request()
        val resp = chain.proceed(req)
        val host = req.dnsIndex.host

        var code = 100
        val strategyText = ipSwitcherCenter.resolveHost(host)
        // An empty strategy text is still passed to Strategy.parse below. Only the result code and
        // the reported event mark it as unknown.
        if (strategyText.isEmpty()) {
            code = strategyCode
            ipSwitcherCenter.getStatHandler()?.trackEvent(
                "strategy_unknown",
                "host" to host,
                "strategy" to strategyText
            )
        }
        val strategy = Strategy.parse(strategyText)
        logger?.log(
            tag,
            "the strategy of host $host is $strategyText ${if (code == strategyCode) ",strategy miss match" else " "}"
        )
        //step1: random by weight
        val ips = resp.ipList
        if (ips.isNullOrEmpty()) {
            code = strategyCode
            logger?.log(tag, "unavailable host:$host, cannot get any ip address")
        } else {
            logger?.log(tag, "before random weight: $ips")
            // randomWeight uses the router's getAddressScore for each address as its weight.
            randomWeight(ips) { ipSwitcherCenter.getAddressScore(it) }
            logger?.log(tag, "after random weight: $ips")
        }

        //step2: filter by strategy
        val hosts = filterByStrategy(ips, strategy)
        if (hosts.isEmpty()) {
            code = strategyCode
            logger?.log(tag, "unavailable host:$host, cannot get any ip address")
            ipSwitcherCenter.getStatHandler()?.trackEvent(
                "strategy_missed",
                "host" to host,
                "strategy" to strategyText
            )
        }

        return resp.toBuilder()
            .withCode(code)
            .withStrategy(strategy)
            .withIpList(ArrayList(hosts))
            .build()
    }

    fun copyIpInfo(ip: IpInfo): IpInfo {
        return IpInfo(
            ip.host,
            ip.dnsType,
            ip.ttl,
            ip.carrier,
            ip.ip,

            ip.port,
            ip.weight,
            ip.dnUnitSet,
            ip.failCount,
            ip.failTime,
            ip.failMsg,

            ip.expire
        )
    }

    private fun filterByStrategy(
        ipInfos: List<IpInfo>,
        strategy: Strategy
    ): List<IpInfo> {
        val hosts = ArrayList<IpInfo>()
        ipInfos.forEach { info ->
            val ipAddrs = info.inetAddressList ?: return@forEach
            val addrs = strategy.filter(ipAddrs)
            if (!addrs.isNullOrEmpty()) {
                val newIpInfo = copyIpInfo(info)
                newIpInfo.inetAddressList = CopyOnWriteArrayList(addrs)
                newIpInfo.inetAddress = addrs.first()
                hosts.add(newIpInfo)
            }
        }
        return hosts
    }
}
