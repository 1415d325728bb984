/*
 * Holds one resolved address for a host along with its TTL, failure bookkeeping and an absolute
 * expiry time.
 */
package app.core

import java.net.InetAddress

data class IpInfo3(
		var host: String = "",
		var ttl: Long = 0L,
		var carrier: String? = "",
		var ip: String = "",
		var port: Int = 0,
		var weight: Int = 0,
		private var dnUnitSet: String? = "",
		var failCount: Int = 0,
		var failTime: Long = 0L,
		var failMsg: String? = "",
		var expire: Long = 0L,
		var inetAddress: InetAddress? = null,
		private  var _id: Long = 0L) {
	init {
		// An unset expire (zero or negative) is derived from ttl in seconds; with ttl 60 it
		// becomes now plus 60,000 ms.
		if (expire <= 0L) {
			expire = TimeSource.instance.currentTimeMillis() + (ttl * 1000L)
		}
	}

	override fun toString(): String {
		return "IpInfo(host=" + host + ", ttl=" + ttl + ", carrier=" + carrier + ", ip=" + ip + ", port=" + port +
				", weight=" + weight + ", dnUnitSet=" + dnUnitSet + ", failCount=" + failCount + ", failTime=" + failTime +
				", failMsg=" + failMsg + ", expire=" + expire + ", inetAddress=" + inetAddress + ", _id=" + _id + ")"
	}
}
