// Stand-in for the vendor "all-net" HTTP DNS: no server is asked, so no host is on its list and
// no lookup yields addresses.
package com.heytap.httpdns.allnetHttpDns

import okhttp3.httpdns.IpInfo

class AllnetHttpDnsLogic {
    companion object n {
        /** Whether the host is on the all-net white list. */
        fun a(whiteList: Any?, host: String, carrier: String?, url: String?): Boolean = false

        /** Addresses of the host from the all-net DNS server. */
        fun b(host: String, url: String?, firstAttempt: Boolean): List<IpInfo>? = null
    }
}
