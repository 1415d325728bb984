// Stand-in for the long-connection SDK's per-message timeout timer; it only tracks cancellation.
// Typed Any until the project's TapConnection and MessageRemovable are in the build.
package com.heytap.connect.message.timeout

class MsgTimeoutTimer(val client: Any, val remover: Any, val message: Any?) {
    @Volatile
    var cancelled = false
        private set

    fun cancel() {
        cancelled = true
    }
}
