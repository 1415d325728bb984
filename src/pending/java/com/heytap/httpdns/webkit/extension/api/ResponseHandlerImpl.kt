/*
 * Records each response outcome in HeyCenter's RetryCounter, keyed by host, port and IP. A
 * response counts as failed only for codes 399 and 501 through 504. It is recorded only when a
 * DnsSwitch component exists and is enabled and a RetryCounter component exists.
 */
package com.heytap.httpdns.webkit.extension.api

import android.net.Uri
import app.core.AppLogger
import core.DnsSwitch
import core.ResponseHandler
import app.core.RetryCounter
import app.core.UrlHostParser
import core.key
import com.heytap.nearx.taphttp.core.HeyCenter

class ResponseHandlerImpl(private val heyCenter: HeyCenter) : ResponseHandler {

    private val logger: AppLogger by lazy {
        heyCenter.getLogger()
    }

    override fun onResponse(url: String, ip: String, rspCode: Int, rspHeader: MutableMap<String, String>) {
        logger.log(TAG, "url: $url, ip: $ip, rspCode: $rspCode")

        val dnsSwitch = heyCenter.getComponent(DnsSwitch::class.java)
        val retryCounter = heyCenter.getComponent(RetryCounter::class.java)

        // 399 and the 501..504 gateway errors count as failed responses
        val isSuccess = when (rspCode) {
            399, 501, 502, 503, 504 -> false
            else -> true
        }

        // The port is null when the parser returns no feature for the URL, and it is passed on as
        // null.
        val port = UrlHostParser().getFeature(url)?.port

        if (dnsSwitch != null && dnsSwitch.isEnabled() && retryCounter != null) {
            val hostKey = Uri.parse(url).host.key()
            retryCounter.record(hostKey, port, ip, isSuccess, "rsp code $rspCode")
        }
    }

    companion object {
        private const val TAG = "ResponseHandlerNearX"
    }
}
