// Stand-in for the vendor OkHttp fork's resolved-address bean (okhttp3.httpdns.IpInfo).
package okhttp3.httpdns

import java.net.InetAddress

class IpInfo(
    var host: String = "",
    dnsGroupType: Int = 0,
    var ttl: Long = 0L,
    var carrier: String? = "",
    var ip: String = "",
    var port: Int = 0,
    var weight: Int = 0,
    var dnUnitSet: String? = "",
    var failCount: Int = 0,
    var failTime: Long = 0L,
    var failMsg: String? = "",
    var expire: Long = 0L,
    var inetAddress: InetAddress? = null,
    var inetAddressList: MutableList<InetAddress>? = null
) {
    var dnsType: Int = dnsGroupType

    override fun toString(): String =
        "IpInfo(host=$host, dnsType=$dnsType, ttl=$ttl, carrier=$carrier, ip=$ip, port=$port, weight=$weight, " +
            "dnUnitSet=$dnUnitSet, failCount=$failCount, failTime=$failTime, failMsg=$failMsg, expire=$expire, " +
            "inetAddress=$inetAddress, inetAddressList=$inetAddressList)"
}
