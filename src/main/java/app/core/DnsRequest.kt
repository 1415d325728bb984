package app.core

/**
 * Represents a request to resolve an IP address.
 *
 * @property id Request id.
 * @property dnsIndex Strategy used for this resolution.
 * @property url Optional URL to resolve.
 * @property isHttpRetry Whether this request is an HTTP retry.
 */
class DnsRequest(
    val id: String = "",
    val dnsIndex: DnsIndex,
    val url: String = "",
    var isHttpRetry: Boolean = false
){
    /**
     * Extras are left out of equals and hashCode, so requests that differ only in extras compare
     * equal.
     */
    private val extras = mutableMapOf<String,Any>()

    fun getBoolean(key: String, defValue: Boolean): Boolean {
        // A missing key, or a value stored under the key with putString, returns defValue.
        return extras[key] as? Boolean ?: defValue
    }

    fun putBoolean(key: String, value: Boolean) {
        extras[key] = value
    }
    fun putString(key: String, value: String) {
        extras[key] = value
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DnsRequest) return false

        if (id != other.id) return false
        if (dnsIndex != other.dnsIndex) return false
        if (url != other.url) return false
        // isHttpRetry is mutable but part of the hash, so changing it breaks lookups of a request
        // used as a map key.
        if (isHttpRetry != other.isHttpRetry) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + dnsIndex.hashCode()
        result = 31 * result + url.hashCode()
        result = 31 * result + if (isHttpRetry) 1 else 0
        return result
    }

    override fun toString(): String {
        return "DnsRequest(id=$id, dnsIndex=$dnsIndex, url=$url, isHttpRetry=$isHttpRetry)"
    }
}
