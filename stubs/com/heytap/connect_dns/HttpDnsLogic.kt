// Stand-in for the long-connection SDK's HTTP DNS logic. No DNS server is asked: lookups give no
// records, so callers take their local DNS path; init has nothing to load and reports itself done.
package com.heytap.connect_dns

import android.content.Context
import app.core.DnsLogger
import app.core.HttpDnsInitCallback
import app.core.IpInfo3
import com.heytap.connect.Env
import com.heytap.connect.TapConnectClient
import com.heytap.httpdns.HttpDnsCore

class HttpDnsLogic private constructor(
    val context: Context,
    val client: TapConnectClient,
    val env: Env,
    val logger: DnsLogger?,
    val extraParams: String
) {
    private val gslbStore = HttpDnsCore.GslbStore()

    /** Records of [host] from the HTTP DNS server. */
    fun j(host: String): MutableList<IpInfo3>? = null

    /** Records of [host], trying the server at most [maxRetries] times. */
    fun k(host: String, maxRetries: Int): MutableList<IpInfo3>? = null

    /** The GSLB settings pushed by the server. */
    fun l(): HttpDnsCore.GslbStore = gslbStore

    /** Reports the outcome of a connection to [ip] for [url]; nothing is sent. */
    fun o(url: String, ip: String, result: Any) {
    }

    companion object l {
        /** Makes the logic; [callback] is told at once that init is done. */
        fun a(context: Context, client: TapConnectClient, env: Env, logger: DnsLogger?, callback: HttpDnsInitCallback?, extraParams: String): HttpDnsLogic {
            val logic = HttpDnsLogic(context, client, env, logger, extraParams)
            callback?.onHttpDnsInitialized()
            return logic
        }
    }
}
