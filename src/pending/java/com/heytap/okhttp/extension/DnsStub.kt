/*
 * Resolves host names through HeyCenter's lookup, with the wrapped resolver used as a fallback and
 * as the local resolver that HeyCenter may call. applyRequest sets the port, url and security that
 * the next lookup passes to HeyCenter, and reset restores their defaults. lookup records the DNS
 * type of the first result. reportResult sends a route's outcome to the RetryCounter component.
 */
package com.heytap.okhttp.extension

import okhttp3.Request

import app.core.ClientExtensionHelper
import app.core.HostResolver
import app.core.RetryCounter
import app.core.Route2
import app.core.SessionState
import app.core.toHttpErrorCode
import com.heytap.common.bean.DnsType
import com.heytap.nearx.taphttp.core.HeyCenter
import okhttp3.httpdns.IpInfo
import java.net.InetAddress
import java.util.concurrent.CopyOnWriteArrayList

class DnsStub(
        private val heyCenter: HeyCenter?,
        val fallbackDns: HostResolver
): HostResolver {

    var dnsType = 0
        private set

    private var secure:Boolean = false

    private var port:Int = 80

    private var requestUrl = ""

    companion object{
        fun wrap(dns: HostResolver, center: HeyCenter?):HostResolver{
            // Unwraps an existing DnsStub so stubs never nest; its fallback is reused with the new
            // center.
            return if (dns is DnsStub){
                DnsStub(center,dns.fallbackDns)
            }else{
                DnsStub(center,dns)
            }
        }
    }

    override fun lookup(hostname: String): List<InetAddress> {
        // Without a center, only the fallback resolver is used, and dnsType stays unchanged.
        if (heyCenter == null) return fallbackDns.lookup(hostname).toList()
        val lookup = heyCenter.lookup(hostname, port, secure, requestUrl, { host ->
            fallbackDns.lookup(host).map {
                // Each fallback address becomes its own IpInfo, marked as the local type.
                IpInfo(
                    hostname,
                    DnsType.TYPE_LOCAL.value(),
                    inetAddress = it,
                    inetAddressList = CopyOnWriteArrayList(listOf(it))
                )
            }
        })
        return if (!lookup.isNullOrEmpty()){
            // Only the first result's type is kept; it falls back to local when that type is null.
            dnsType = lookup.firstOrNull()?.dnsType ?: DnsType.TYPE_LOCAL.value()
            val inetAddressList = ArrayList<InetAddress>()
            // Flattens every result's address list; a result with a null list adds nothing.
            lookup.forEach {
                it.inetAddressList?.forEach {  ia ->
                    inetAddressList.add(ia)
                }
            }
            inetAddressList
        }else{
            heyCenter.logger().debug("DnsStub","hey dns lookup is empty")
            ArrayList<InetAddress>()
        }
    }

    fun applyRequest(port: Int, newRequest: Request?){
        this.port = port
        // dnsType goes back to local on every call, while the url and security keep their old
        // values when newRequest is null.
        dnsType = DnsType.TYPE_LOCAL.value()
        newRequest?.let { req ->
            requestUrl = req.url().toString()
            secure = ClientExtensionHelper.isSecure(req)
        }
    }

    fun reset(){
        dnsType = DnsType.TYPE_LOCAL.value()
        port = 80
        secure = false
        requestUrl = ""
    }

    /**
     * 结果上报 okhttp的结果上报
     */
    fun reportResult(route: Route2,
                     result: SessionState
                     ){
        val contextString = route.address().url().toString()
        val nodeIp = route.socketAddress().address?.hostAddress ?: ""
        val requestRatio = route.failureCount
        heyCenter?.getComponent(RetryCounter::class.java)?.report(
            contextString,nodeIp,requestRatio,result.state(),result.code(),result.getErrMsg().toHttpErrorCode())
    }
}
