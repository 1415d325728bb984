// Stand-in for the vendor cloud-config SDK's (heytap) service area. The stand-in knows no config
// host, so host() is empty.
package com.heytap.nearx.cloudconfig.api

enum class AreaCode {
    CN;

    fun host(): String = ""
}
