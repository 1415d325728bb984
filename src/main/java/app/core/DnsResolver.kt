package app.core

import com.heytap.connect.Env
import com.heytap.connect.TapConnectClient

/**
 * The addresses a long connection is made to: the current one, the next one in turn, dropping the
 * current one, and the outcome of a connection to an address.
 */
interface DnsResolver {
    fun reportResult(ip: String, result: StateFlags)

    fun nextAddress(): DnsAddress?

    fun removeCurrent()

    fun currentAddress(): DnsAddress?

    /** The addresses known so far; null before the first lookup. */
    fun ipList(): List<IpInfo3>?

    fun initClient(client: TapConnectClient, env: Env, logger: DnsLogger, httpDnsClientCallback: HttpDnsClientCallback)

    /** Looks the addresses up again; [callback] hears when they are there. */
    fun requestDns(needUse: Boolean, callback: IpListCallback?)

    /** Takes the GSLB setting [gslbValue] that the server pushes for [url]. */
    fun updateGslb(url: String, gslbValue: String)
}
