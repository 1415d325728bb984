/*
 * Carries build identifiers and custom parameters and turns them into an ApkBuildRequest for a
 * given product id.
 */
package app.core

import java.util.concurrent.ConcurrentHashMap

data class ApkBuildInfo(
    val channelId: String = "0",
    val buildNo: String = "0",
    val region: String = "",
    val adg: Int = 0,
    val customParams: Map<String, String> = ConcurrentHashMap<String, String>()
) {
    /**
     * Declared in the class body, so it is left out of equals, hashCode, copy and the custom
     * toString below.
     */
    var versionName: String = ""

    fun createRequest(productId: String): ApkBuildRequest =
        ApkBuildRequest(productId, channelId, buildNo, region, adg.toString(), customParams)

    override fun toString(): String =
        "ApkBuildInfo(channelId=$channelId, buildNo=$buildNo, region=$region, adg=$adg, customParams=$customParams)"
}
