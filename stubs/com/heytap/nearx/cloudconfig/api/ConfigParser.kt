// Stand-in for the vendor cloud-config SDK's (heytap) parser of a config service: its config code and version.
package com.heytap.nearx.cloudconfig.api

interface ConfigParser {
    fun configInfo(service: Class<*>): Pair<String, Int>
}
