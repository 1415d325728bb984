package app.core

/**
 * The result of a command sent to a synergy device service (delete, state query): 0 is success.
 */
interface ControlCallback {
    fun onResult(resultCode: Int, msg: String)
}
