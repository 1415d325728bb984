package app.core

import com.heytap.common.Event
import okhttp3.Call

/**
 * Told of the events of the HTTP stack's calls; [args] holds the event's values (for
 * CONNECTION_FAILED, the address that failed first).
 */
interface EventHandler {
    fun onEvent(event: Event, call: Call, vararg args: Any?)
}
