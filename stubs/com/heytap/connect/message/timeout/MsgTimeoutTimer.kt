// Stand-in for the long-connection SDK's per-message timeout timer; it only tracks cancellation.
package com.heytap.connect.message.timeout

import app.core.Message
import app.core.MessageRemovable
import com.heytap.connect.TapConnection

class MsgTimeoutTimer(val client: TapConnection, val remover: MessageRemovable, val message: Message?) {
    @Volatile
    var cancelled = false
        private set

    fun cancel() {
        cancelled = true
    }
}
