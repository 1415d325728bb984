// Stand-in for the long-connection SDK's HTTP DNS logic. No DNS server is asked: lookups give no
// records, so callers take their local DNS path. Typed with Any until the project's
// TapConnectClient, DnsLogger, HttpDnsInitCallback and IpInfo3 are in the build.
package com.heytap.connect_dns

import android.content.Context

class HttpDnsLogic private constructor(
    val context: Context,
    val client: Any,
    val env: Any,
    val logger: Any?
) {
    /** Records of [host] from the HTTP DNS server. */
    fun <T> j(host: String): MutableList<T>? = null

    /** Records of [host], trying the server at most [maxRetries] times. */
    fun <T> k(host: String, maxRetries: Int): MutableList<T>? = null

    /** The GSLB store; the stand-in keeps none. */
    fun l(): Nothing? = null

    /** Reports the outcome of a connection to [ip] for [url]; nothing is sent. */
    fun o(url: String, ip: String, result: Any) {
    }

    companion object l {
        /** Makes the logic; [callback] is told when init is done. */
        fun a(context: Context, client: Any, env: Any, logger: Any?, callback: Any?): HttpDnsLogic =
            HttpDnsLogic(context, client, env, logger)
    }
}
