/*
 * Holds the environment, an optional HTTP client and an optional event sink, with a DNS host
 * getter created from env by default.
 */
package app.core

import com.heytap.connect.Env
import com.heytap.connect.api.request.IHttpClient
import com.heytap.connect_dns.request.DnsServerHostGet

class ServiceEnvironment(
    val env: Env,
    val httpClient: IHttpClient?,
    val eventSink: AppLogger?,
    val hostContainer: DnsServerHostGet = DnsServerHostGet.create(env),
) {
    companion object
}
