/*
 * Holds per-request connection settings with mutable fields, where equality depends on the target
 * IP alone.
 */
package app.core

import com.heytap.common.bean.BoolConfig
import com.heytap.common.bean.ConnectMode
import com.heytap.common.bean.ReUseMode
import com.heytap.trace.TraceLevel

class RequestAttachInfo(
    var targetIp: String = ""
) {
    var sessionId = 0
    var timeoutMillis = 0
    var packetSize = 0
    val tcpConfig = RetryState(0)
    val udpConfig = RetryCount(0)
    val httpConfig = PositionState(0)
    val tlsConfig = BooleanFlag()
    var keepAlive = true
    var reuseEnabled = true
    var traceLevel = TraceLevel.DEFAULT
    var cacheEnabled = true
    var reUseMode = ReUseMode.ALL
    var connectMode = ConnectMode.TCP
    var dnsConfig = BoolConfig.NONE
    var compressConfig = BoolConfig.NONE
    var encryptConfig = BoolConfig.NONE
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Two instances with the same IP but different session, timeout or mode settings count as
        // equal.
        return other is RequestAttachInfo && targetIp == other.targetIp
    }

    override fun hashCode(): Int {
        // Matches equals; changing targetIp after the object is put into a hash set or map changes
        // its hash there.
        return targetIp.hashCode()

    }

    override fun toString(): String {
        return "RequestAttachInfo(targetIp=$targetIp)"
    }
}
