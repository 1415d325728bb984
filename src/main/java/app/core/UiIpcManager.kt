package app.core

import android.os.Bundle

/**
 * Requests between the card UI process and the core service: the UI side (InnerIpcManager) and
 * the core side (UIServiceIpcManager) both implement it.
 */
interface UiIpcManager {

    /** Connects to the other process; requests can be made once it is registered there. */
    fun create()

    /** Drops the connection and the callbacks. */
    fun release()

    /**
     * Sends [method] with its caller, parameter and extras to the other process and returns what
     * it answers.
     */
    suspend fun remoteRequest(method: String?, requestFrom: String?, requestParam: String?, extras: Bundle? = null): Any?
}
