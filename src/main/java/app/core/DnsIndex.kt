package app.core

/**
 * What a DNS request resolves: the host name.
 */
data class DnsIndex(val host: String)
