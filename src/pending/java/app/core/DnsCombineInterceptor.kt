/*
 * An interceptor that can answer a DNS request with its own IP list instead of passing it down the
 * chain. Unless the request is flagged force-local or passes the white-list check, it takes IPs
 * from the combine logic, from all-net HTTP DNS, or from nowhere. The choice depends on the two
 * enable switches and a per-request flag. A non-empty list returns a new response at once;
 * otherwise the request continues through chain.proceed.
 */
package app.core

import com.heytap.httpdns.allnetHttpDns.AllnetHttpDnsLogic
import com.heytap.httpdns.dns.DnsCombineLogic

private const val TAG = "DnsCombineInterceptor"

class DnsCombineInterceptor(
    private val dnsCombineLogic: DnsCombineLogic,
    private val logger: AppLogger?,
    private val combineEnabled: Boolean,
    private val allNetHttpDnsEnabled: Boolean,
    private val whiteListChecker: WhiteListChecker?
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // A true force-local flag or a white-list hit skips all custom lookup, and both cases log
        // the same force-local message.
        if (!request.getBoolean(ResultCodes.codeForceLocal, false) && !inWhiteList(request, whiteListChecker, dnsCombineLogic)) {
            // This is read from the codeHostNotInWhiteList flag and is false when absent; the
            // combine path needs both this and combineEnabled.
            val canCombine = request.getBoolean(ResultCodes.codeHostNotInWhiteList, false)
            val iPsToObserve = if (combineEnabled && canCombine) {
                logger?.logTagged(TAG, "enter domain unit and ipList")
                // The pair's first value, when present, is stored on the request under
                // domainUnitSet; its second value is the IP list checked below.
                val allResult = dnsCombineLogic.f(request.dnsIndex)
                allResult.first?.let { request.putString(ResultCodes.domainUnitSet, it) }
                allResult.second
            } else if (allNetHttpDnsEnabled) {
                logger?.logTagged(TAG, "dns unit ignore,for not in white list enter all net dns")
                // The last argument is true on a first attempt and false on an HTTP retry.
                AllnetHttpDnsLogic.n.b(
                    request.dnsIndex.host,
                    request.url,
                    !request.isHttpRetry
                )
            } else {
                logger?.logTagged(
                    TAG,
                    "dns unit ignore,for not in white list and allNetHttpDnsEnable=" + allNetHttpDnsEnabled + " inWhite=" + canCombine
                )
                CollectionUtils.emptyList()
            }
            // A null or empty list from any branch falls through to chain.proceed, so the normal
            // lookup still runs.
            if (!iPsToObserve.isNullOrEmpty()) {
                // The response is built from chain.request() with a copy of the IPs and a fixed
                // TTL of 100. Returning it here means the chain never proceeds for this request.
                val forcedResponse = Response.Builder(chain.request())
                    .setIpList(CollectionUtils.toList(iPsToObserve))
                    .setTtl(100)
                    .build()
                return forcedResponse
            }
        } else {
            logger?.logTagged(TAG, "domain force local dns")
        }
        return chain.proceed(request)
    }

    fun inWhiteList(
        request: DnsRequest,
        whiteListChecker: WhiteListChecker?,
        dnsCombineLogic: DnsCombineLogic
    ): Boolean {
        // A supplied checker decides on its own. The built-in all-net check runs only when no
        // checker was given, with the same four arguments.
        if (whiteListChecker != null) {
            return whiteListChecker.check(
                dnsCombineLogic.n().a(),
                request.dnsIndex.host,
                request.dnsIndex.carrier,
                request.url
            )
        }
        return AllnetHttpDnsLogic.n.a(
            dnsCombineLogic.n().a(),
            request.dnsIndex.host,
            request.dnsIndex.carrier,
            request.url
        )
    }
}
