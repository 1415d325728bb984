package app.core

/**
 * The addresses a long connection is made to: the current one, the next one in turn, dropping the
 * current one, and the outcome of a connection to an address.
 */
interface DnsResolver {
    fun reportResult(ip: String, result: StateFlags)

    fun nextAddress(): DnsAddress?

    fun removeCurrent()

    fun currentAddress(): DnsAddress?
}
