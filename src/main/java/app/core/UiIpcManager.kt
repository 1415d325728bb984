package app.core

import com.oplus.mydevices.domain.entities.contract.UiContract

import android.os.Bundle

/**
 * Requests between the card UI process and the core service: the UI side (InnerIpcManager) and
 * the core side (UIServiceIpcManager) both implement it.
 */
interface UiIpcManager : UiContract {

    /** Connects to the other process; requests can be made once it is registered there. */
    override fun create()

    /** Drops the connection and the callbacks. */
    override fun release()

    /**
     * Sends [method] with its caller, parameter and extras to the other process and returns what
     * it answers.
     */
    suspend fun remoteRequest(method: String?, requestFrom: String?, requestParam: String?, extras: Bundle? = null): Any?
}
