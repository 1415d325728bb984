package app.core

/**
 * Represents an IP address entry.
 *
 * @property ip IP address string.
 * @property port Connection port.
 * @property ttl Time-to-live in seconds.
 * @property weight Weight of the address.
 * @property sp Additional info about the address.
 * @property timeStamp Creation or update timestamp.
 */
class DnsAddress internal constructor(
    val ip: String,
    var port: Int = 80,
    var ttl: Long = 3600L,
    var weight: Int = 1,
    var sp: String = "",
    var timeStamp: Long = System.currentTimeMillis()
){

    /**
     * timeStamp takes part in equality, so the same ip and port refreshed at different times are
     * not equal.
     */
    override fun equals(other: Any?) = this === other || other is DnsAddress && ip == other.ip && port == other.port && ttl == other.ttl && weight == other.weight && sp == other.sp && timeStamp == other.timeStamp

    override fun hashCode() = (((((ip.hashCode() * 31 + port.hashCode()) * 31 + ttl.hashCode()) * 31 + weight.hashCode()) * 31 + sp.hashCode()) * 31 + timeStamp.hashCode())

    override fun toString() = "IpInfo(ip=$ip, port=$port, ttl=$ttl, weight=$weight, sp=$sp, timeStamp=$timeStamp)"

    companion object {

        /**
         * Null, an empty ip or a port of 0 or less is invalid. With ttl 3600, the address stays
         * valid for less than 3,600,000 ms after timeStamp.
         */
        fun isValid(address: DnsAddress?) = address != null && address.ip.isNotEmpty() && address.port > 0 && (System.currentTimeMillis() - address.timeStamp) < address.ttl * 1000
    }
}
