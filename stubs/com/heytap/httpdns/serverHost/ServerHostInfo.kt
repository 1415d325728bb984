// Stand-in for the vendor HTTP DNS server-host bean.
package com.heytap.httpdns.serverHost

data class ServerHostInfo(
    var host: String = "",
    var port: Int = 0,
    var scheme: String = "https",
    var presetHost: String = ""
)
