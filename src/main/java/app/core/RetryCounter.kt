package app.core

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * Per-host counts of the HTTP stack's retries and per-address outcomes: the retry strategy asks
 * how often a host was told to replay (code 389), the response handler and the DNS stub record
 * how each address answered. The HTTP DNS core is registered under this type.
 */
open class RetryCounter {

    /** The outcome counts of one address of a host. */
    class AddressRecord {
        val successCount = AtomicInteger()
        val failureCount = AtomicInteger()

        @Volatile
        var lastMessage: String = ""
    }

    private val retries = ConcurrentHashMap<String, AtomicInteger>()
    private val records = ConcurrentHashMap<String, AddressRecord>()

    /** Counts one replay requested for [host]. */
    fun recordRetry(host: String) {
        retries.getOrPut(host) { AtomicInteger() }.incrementAndGet()
    }

    /** How many replays were requested for [host] so far. */
    fun retryCount(host: String): Int = retries[host]?.get() ?: 0

    /** Records one response of [ip] for [host] (and [port] when known). */
    fun record(host: String, port: Int?, ip: String, success: Boolean, message: String) {
        val record = records.getOrPut(key(host, port, ip)) { AddressRecord() }
        if (success) record.successCount.incrementAndGet() else record.failureCount.incrementAndGet()
        record.lastMessage = message
    }

    /**
     * Records the end of one connection to [ip] for [url]; a non-success state also counts the
     * route's earlier failures ([routeFailures]).
     */
    fun report(url: String, ip: String, routeFailures: Int, success: Boolean, code: Int, errorCode: Int) {
        val record = records.getOrPut(key(url, null, ip)) { AddressRecord() }
        if (success) {
            record.successCount.incrementAndGet()
        } else {
            record.failureCount.addAndGet(1 + routeFailures.coerceAtLeast(0))
        }
        record.lastMessage = "code $code, error $errorCode"
    }

    private fun key(host: String, port: Int?, ip: String) = if (port == null) "$host/$ip" else "$host:$port/$ip"
}
