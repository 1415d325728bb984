/*
 * Sends one DNS-server request along a fallback chain and returns the first result that passes the
 * request's own success check. requestDnsServers takes the candidate hosts, the current host
 * domain and the retry IPs from the DnsServerHostGet it was given. Each attempt goes through
 * requestServer, then the request's responseHandler, then its successCheck. requestServer builds
 * the URL and headers and sends them through the sendRequest extension. It turns exceptions from
 * sending into a failed DnsResult and passes the response's TAP-GSLB-KEY header to deviceResource.
 */
package com.heytap.httpdns.serverHost

import app.core.AppInfo
import app.core.AppLogger
import app.core.CollectionUtils
import app.core.DnsRequest
import app.core.DnsResult
import app.core.Environment
import app.core.FeatureLookup
import app.core.HostConfig
import app.core.HttpRequest
import app.core.ListPicker
import app.core.RequestData
import app.core.RequestHandler
import app.core.TraceUploader
import app.core.UrlBuilder

import com.heytap.httpdns.env.DeviceResource
import com.heytap.nearx.taphttp.core.HeyCenter

import java.io.IOException

class DnsServerClient(
    private val env: Environment,
    private val logger: AppLogger?,
    private val interceptor: TraceUploader?,
    private val hostContainer: DnsServerHostGet,
    private val deviceResource: DeviceResource
) {

    // Tries the server hosts in random order, then the current host domain, then the retry IPs.
    fun requestDnsServers(request: DnsRequest): Any? {
        val hosts = CollectionUtils.toMutableList(hostContainer.getHostList())
        if (hosts.isNotEmpty()) {
            while (hosts.size > 0) {
                // The !! throws if the picker returns null for a non-empty list.
                val hostInfo = ListPicker.pick(hosts)!! as ServerHostInfo
                // Removing the picked host means each host is tried at most once, and the loop
                // ends when the list is empty.
                hosts.remove(hostInfo)
                val pair = hostContainer.resolveHostPair(hostInfo)
                if (pair != null) {
                    val response = requestServer(pair.first, pair.second, request)
                    val result = request.responseHandler?.invoke(response)
                    // A missing responseHandler or successCheck gives null here, which counts as
                    // failure. A failed result from this loop is dropped, not kept as a fallback.
                    val check = request.successCheck?.invoke(result)
                    if (check == true) {
                        return result
                    }
                }
            }
        }
        val currentHost = hostContainer.getCurrentHost()
        var resultValue: Any? = null
        // An empty current host skips the domain attempt. The retry IPs below are still tried.
        if (currentHost.isNotEmpty()) {
            logger?.log(
                "DnsServerHost.Client",
                "get $currentHost ip info is null and retry use domain "
            )
            // A null Host header means the request goes to the domain exactly as given.
            val response = requestServer(currentHost, null, request)
            val result = request.responseHandler?.invoke(response)
            val check = request.successCheck?.invoke(result)
            if (check == true) {
                return result
            }
            // The last failed result is kept, so the caller gets it rather than null when every
            // later attempt also fails.
            resultValue = result
        }
        for (ip in hostContainer.getRetryIpList()) {
            if (ip == null || ip.isEmpty()) {
                continue
            }
            // The feature is looked up again for each IP, using the current host. When it is null,
            // that IP is skipped without a request.
            val feature = HeyCenter.k.c(FeatureLookup::class.java)?.getFeature(currentHost)
            if (feature != null) {
                val response = requestServer(
                    "${feature.scheme}://$ip",
                    feature.hostHeader,
                    request
                )
                val result = request.responseHandler?.invoke(response)
                val check = request.successCheck?.invoke(result)
                if (check == true) {
                    return result
                }
                resultValue = result
            }
        }
        // This is the result of the last failed attempt after the host list, or null if no such
        // attempt ran.
        return resultValue
    }

    fun requestServer(baseUrl: String, hostInHeader: String?, request: DnsRequest): DnsResult {
        // request.path is appended to baseUrl as-is, with no separator added.
        val fullUrl = baseUrl + request.path
        val urlBuilder = UrlBuilder.factory.create(fullUrl)
        for (param in request.queryParams.entries) {
            urlBuilder.addParam(param.key, param.value)
        }
        val finalUrl = urlBuilder.build()
        val httpBuilder = HttpRequest.Builder().url(finalUrl)
        if (hostInHeader != null) {
            httpBuilder.header("Host", hostInHeader)
        }
        httpBuilder.header("Connection", "Close")
        val header = HostConfig.Header
        httpBuilder.header(header.headerName(), header.headerValue())
        // This lookup sits outside the try block below, so a missing AppInfo throws to the caller.
        val packageName = HeyCenter.k.c(AppInfo::class.java)!!.packageName()
        httpBuilder.header("Package-Name", packageName)
        // Exactly one GSLB header is sent: TAP-GSLB, built from baseUrl, when useGslb is set, and
        // TAP-GSLB-KEY otherwise.
        if (request.useGslb) {
            httpBuilder.header("TAP-GSLB", deviceResource.j(baseUrl))
        } else {
            httpBuilder.header("TAP-GSLB-KEY", deviceResource.k())
        }
        // Extra headers go last, so any with the same name as an earlier header are set after it.
        for (header in request.extraHeaders.entries) {
            httpBuilder.header(header.key, header.value)
        }
        httpBuilder.timeouts(2000, 2000, 2000)
        logger?.log(
            "DnsServerHost.Client",
            "request dns server: ${urlBuilder.build()} ,header:${httpBuilder.describeHeaders()}, hostInHeader:$hostInHeader, fast:true"
        )
        return try {
            val response = httpBuilder.build().sendRequest()
            val gslbKey = response?.headers?.get("TAP-GSLB-KEY")
            // A null response or a missing header passes null here.
            deviceResource.i(gslbKey)
            DnsResult.fromResponse(
                "DnsServerHost.Client",
                finalUrl,
                response,
                request.tag,
                env,
                logger
            )
        } catch (throwable: Exception) {
            logger?.log("DnsServerHost.Client", "dns server failed $throwable")
            // Any Exception from sending becomes a DnsResult that carries only the error text, so
            // the fallback chain moves on to its next attempt.
            DnsResult(null, false, null, throwable.toString())
        }
    }

    // Lets the interceptor handle the request first and falls back to the request handler.
    @Throws(IOException::class)
    fun HttpRequest.sendRequest(): RequestData? {
        val handle = HeyCenter.k.c(RequestHandler::class.java)
            ?: throw NullPointerException("null cannot be cast to non-null type com.heytap.common.iinterface.IRequestHandler")
        return interceptor?.intercept(this, "GET") {
            handle.execute(this)
        } ?: handle.execute(this)
    }

    companion object
}
