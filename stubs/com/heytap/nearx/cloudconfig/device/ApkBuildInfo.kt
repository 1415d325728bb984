// Stand-in for the vendor cloud-config SDK's (heytap) build information of the app.
package com.heytap.nearx.cloudconfig.device

data class ApkBuildInfo(
    val channelId: String,
    val buildNo: String,
    val region: String
)
