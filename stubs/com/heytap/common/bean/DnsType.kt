// Stand-in for the vendor HTTP stack's (TapHttp) source of a resolved address; value() is the code stored in IpInfo.dnsType.
package com.heytap.common.bean

enum class DnsType(private val code: Int) {
    TYPE_LOCAL(0);

    fun value(): Int = code
}
