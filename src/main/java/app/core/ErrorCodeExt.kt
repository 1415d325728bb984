package app.core

import com.heytap.smarthome.iot.net.NetConstant

/**
 * The smart-home SDK's error code as the app's own: no network (or a failed request) is 20001, a
 * rejected timestamp (the system time is off) is 20006; any other code passes through.
 */
fun Int.toErrorCode(): Int = when (this) {
    NetConstant.ERROR_NO_NETWORK, NetConstant.ERROR_NET_ERROR_CODE -> 20001
    NetConstant.ERROR_CODE_INVALID_TIMESTAMP -> 20006
    else -> this
}
