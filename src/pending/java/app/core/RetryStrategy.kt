/*
 * Retry rules for an OkHttp call path, kept as static helpers. resolveRetryRequest turns a 389
 * response into a resend of the same request and a 399 response into a rebuilt request carrying
 * TAP-RETRY-IP and MAX-RETRY headers. selectRetryRoutes reads TAP-RETRY-IP when the attach info's
 * retry code is 399 and points the routes at that IP. shouldRetryOnException caps retries after
 * failures with a count kept on the request through TraceRequestUtils. The other helpers evict
 * pooled connections after failures and settle per-request BoolConfig flags, falling back to the
 * client's own settings.
 */
package app.core

import okhttp3.Request
import okhttp3.Response
import okhttp3.Interceptor

import com.heytap.common.bean.BoolConfig
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.okhttp.extension.retry.RetryLogic
import okhttp3.internal.connection.RealConnection
import okhttp3.internal.connection.RouteException
import okhttp3.internal.connection.RouteSelector
import java.io.IOException
import java.io.InterruptedIOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.UnknownHostException
import kotlin.math.max
import kotlin.random.Random

abstract class RetryStrategy {
    companion object {
        /**
         * Returns null unless the code is 389 or 399; in both retry cases connection.z() is called
         * before the follow-up is returned.
         */
        fun resolveRetryRequest(center: HeyCenter?, connection: RealConnection?, route: Route?, userResponse: Response): Request? {
            val logger = center?.i()
            var followUp: Request? = null
            val request = userResponse.request()
            val retryCounter = center?.g(RetryCounter::class.java) as? RetryCounter
            val responseCode = userResponse.code()
            if (responseCode != 389) {
                if (responseCode == 399) {
                    // The header may list several comma-separated addresses; for "x,y" where both
                    // are valid IPs, either x or y is picked at random.
                    val oldIp = userResponse.header("TAP-RETRY-IP")
                    var recommendedIp: String?
                    if (oldIp != null) {
                        // pick one of the offered addresses at random
                        recommendedIp = pickRetryIp(oldIp)
                    } else {
                        recommendedIp = null
                    }
                    val builder = request.newBuilder()
                    // Last-Ip and TAP-RETRY-IP are only set when an IP was picked, and Last-Ip
                    // also needs a resolvable address on the current route.
                    if (recommendedIp != null && !recommendedIp.isEmpty()) {
                        if (route != null && route.socketAddress() != null && route.socketAddress().getAddress() != null) {
                            val ip = route.socketAddress().getAddress().hostAddress
                            if (ip != null) {
                                builder.header("Last-Ip", ip)
                            }
                        }
                        builder.header("TAP-RETRY-IP", recommendedIp)
                    }
                    // MAX-RETRY is added on every 399 response, even when no IP was picked.
                    builder.header("MAX-RETRY", "TRUE")
                    connection?.z()
                    if (logger != null) {
                        logger.debug("RetryStub", "$responseCode code clear the connection")
                    }
                    followUp = builder.build()
                }
            } else {
                if (retryCounter != null) {
                    // The host is recorded before the once-only check, so repeated 389 responses
                    // are still counted.
                    retryCounter.recordRetry(request.url().host())
                }
                val attachInfo = request.tag(RequestAttachInfo::class.java) as? RequestAttachInfo
                val retryState = attachInfo?.code389RetryState()
                // With a state present, 0 allows one resend and sets it to 1, and a later 389
                // returns null; with no attach info or state, the request is resent on every 389.
                if (retryState != null && NumberUtils.toInt(retryState.get()) > 0) {
                    if (logger != null) {
                        logger.warn("RetryStub", "389 retry just only once")
                    }
                } else {
                    retryState?.set(1)
                    followUp = request
                    connection?.z()
                    if (logger != null) {
                        logger.debug("RetryStub", "$responseCode code clear the connection")
                    }
                }
            }
            return followUp
        }

        /**
         * Only exceptions whose message contains "connect", or any UnknownHostException, are
         * considered; every other IOException returns false.
         */
        fun shouldRetryOnException(center: HeyCenter?, connection: RealConnection?, chain: Interceptor.Chain, exception: IOException): Boolean {
            if (exception.message?.contains("connect") == true || exception is UnknownHostException) {
                val logger = center?.i()
                val request = chain.request()
                val retryTimes = TraceRequestUtils.INSTANCE.getRetryCount(request)
                val retryCounter = center?.g(RetryCounter::class.java) as? RetryCounter
                val retryCounterNum = retryCounter?.retryCount(request.url().host())
                val configMaxRetry = (center?.g(RetryLogic::class.java) as? RetryLogic)?.b(request.url().host())
                // The limit is the larger of the host's RetryCounter count and the RetryLogic
                // value, or 0 when neither exists. Example: 1 retry done, counter 2, config 3
                // gives limit 3, so the count becomes 2 and true is returned.
                val curRetryMax = when {
                    retryCounterNum != null && configMaxRetry != null -> max(retryCounterNum, configMaxRetry)
                    retryCounterNum != null -> retryCounterNum
                    configMaxRetry != null -> configMaxRetry
                    else -> 0
                }
                if (retryTimes < curRetryMax) {
                    // The incremented count is stored on the request, so the next failure of this
                    // request compares against the new value.
                    TraceRequestUtils.INSTANCE.setRetryCount(request, retryTimes + 1)
                    if (logger != null) {
                        logger.debug("RetryStub Custom", "enterRetry start ,number ${retryTimes + 1} of retry times , url is ${request.url()}")
                    }
                    TraceRequestUtils.INSTANCE.enableSampling(request)
                    connection?.z()
                    return true
                }
            }
            return false
        }

        @Throws(InterruptedIOException::class, UnknownHostException::class)
        fun selectRetryRoutes(
            request: Request,
            mrt: RouteSelector.b?,
            route: Route?,
        ): RouteSelector.b? {
            val attachInfo =
                request.tag(RequestAttachInfo::class.java) as? RequestAttachInfo
            val retryCode = attachInfo?.retryCode()
            // Everything below runs only when the attach info carries retry code 399; otherwise
            // null is returned.
            if (retryCode != null && retryCode == 399) {
                // for httpDns
                val retryIps = request.header("TAP-RETRY-IP")

                val configAttachInfo =
                    request.tag(RequestAttachInfo::class.java) as? RequestAttachInfo
                val retryCount = configAttachInfo?.code399RetryState()
                // A state above 0 throws InterruptedIOException, so route rewriting happens at
                // most once per state; with no state there is no such cap.
                if (retryCount != null) {
                    if (retryCount.get() > 0) {
                        throw InterruptedIOException("399 cant't retry more than once")
                    } else {
                        retryCount.set(1)
                    }
                }
                var newAddress: List<Route>? = null
                if (retryIps != null) {
                    // Only the first comma-separated entry is used, and only when HostUtils
                    // accepts it as an IP address.
                    val ips = retryIps.split(",")
                    val ip = ips.firstOrNull()
                    if (ip != null && HostUtils.isIpAddress(ip)) {
                        val routes = mrt?.a()
                        // Every route from the selection is rewritten; only when no selection
                        // exists is the single current route rewritten instead.
                        if (routes != null) {
                            val newRoutes = ArrayList<Route>(routes.size)
                            for (routeItem in routes) {
                                newRoutes.add(routeWithRetryIp(routeItem, ip))
                            }
                            newAddress = newRoutes
                        } else if (route != null) {
                            newAddress = listOf(routeWithRetryIp(route, ip))
                        }
                    }
                }
                // Null is returned when no IP was usable or no routes existed.
                if (!newAddress.isNullOrEmpty()) {
                    return RouteSelector.b(newAddress)
                }
            }
            return null
        }

        /**
         * Only routes with a DIRECT proxy are rewritten; proxied routes are returned as they are,
         * and the original port is always kept.
         */
        @Throws(UnknownHostException::class)
        fun routeWithRetryIp(route: Route, ip: String): Route {
            val address = route.address()
            val host = address.url().host()
            val proxy: Proxy = route.proxy()
            val socket: InetSocketAddress = route.socketAddress()
            val network: InetAddress?
            return if (proxy.type() === Proxy.Type.DIRECT) {
                if (HostUtils.isIpv4Address(ip)) {
                    // The original host name is paired with the retry IP's bytes, so the new
                    // address carries both.
                    network = InetAddress.getByAddress(host, HostUtils.toAddressBytes(ip))
                } else if (HostUtils.isIpv6Address(ip)) {
                    network = InetAddress.getByName(ip)
                } else {
                    network = null
                }
                Route(address, proxy, InetSocketAddress(network, socket.getPort()))
            } else {
                route
            }
        }

        /**
         * A null address leaves the pool untouched; a RouteException or IOException evicts the
         * pooled connections for that address.
         */
        fun evictConnectionOnError(exception: Exception, client: Client, address: Address?) {
            if ((exception is RouteException || exception is IOException) && address != null) {
                client.connectionPool().evict(address)
            }
        }

        /**
         * Any status of 500 or above triggers eviction, provided both the response and the address
         * are present.
         */
        fun evictConnectionOn500(userResponse: Response?, client: Client, address: Address?) {
            if (userResponse != null && userResponse.code() >= 500 && address != null) {
                client.connectionPool().evict(address)
            }
        }

        fun isRetryOnConnectionFailure(request: Request, client: Client): Boolean {
            val configAttachInfo =
                request.tag(RequestAttachInfo::class.java) as? RequestAttachInfo
            // Tri-state: a missing attach info or NONE defers to the client, TRUE gives true and
            // any other value gives false.
            return if (configAttachInfo == null || configAttachInfo.retryOnConnectionFailure() === BoolConfig.NONE) {
                client.retryOnConnectionFailure()
            } else configAttachInfo.retryOnConnectionFailure() === BoolConfig.TRUE
        }

        fun isRetryOnTimeout(request: Request, client: Client): Boolean {
            val configAttachInfo =
                request.tag(RequestAttachInfo::class.java) as? RequestAttachInfo
            // Same tri-state rule as isRetryOnConnectionFailure, applied to the timeout flag.
            return if (configAttachInfo == null || configAttachInfo.retryOnTimeout() === BoolConfig.NONE) {
                client.retryOnTimeout()
            } else configAttachInfo.retryOnTimeout() === BoolConfig.TRUE
        }

        fun pickRetryIp(retryIp: String?): String? {
            if (retryIp.isNullOrEmpty()) {
                return null
            }
            // Entries are split on commas and kept only if HostUtils accepts them as IP addresses
            // and they are not blank.
            val ips: List<String> = retryIp.split(",").filter { item ->
                HostUtils.isIpAddress(item) && item.trim().isNotEmpty()
            }.toList()
            if (ips.isEmpty()) {
                return null
            }
            // nextInt(size) yields an index from 0 to size - 1, so each kept entry is equally
            // likely.
            val index = Random.nextInt(ips.size)
            return ips[index]
        }

        /**
         * Reads the attach info through RequestConfigs rather than the request tag, then applies
         * the same tri-state fallback to client.retryEnabled().
         */
        fun isRetryEnabled(request: Request, client: Client): Boolean {
            val configAttachInfo =
                RequestConfigs.attachInfo(request)
            val config = configAttachInfo?.retryEnabled()

            return if (config != null && config !== BoolConfig.NONE) {
                config === BoolConfig.TRUE
            } else client.retryEnabled()
        }
    }


}
