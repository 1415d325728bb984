// Stand-in for the vendor HTTP DNS server-host manager: hosts learnt from the cloud, by preset host.
package com.heytap.httpdns.serverHost

import java.util.concurrent.ConcurrentHashMap

class ServerHostManager {
    private val hosts = ConcurrentHashMap<String, List<ServerHostInfo>>()

    fun put(presetHost: String, list: List<ServerHostInfo>) {
        hosts[presetHost] = list
    }

    /** The hosts known for [presetHost]; none until some are put. */
    fun h(presetHost: String): List<ServerHostInfo> = hosts[presetHost].orEmpty()
}
