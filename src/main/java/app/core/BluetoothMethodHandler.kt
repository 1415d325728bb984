/*
 * Handles the remote method "blue_tooth_manage" by choosing, from the params string, either bond
 * removal for the device given in args or a fresh scan.
 */
package app.core

import android.os.Bundle

class BluetoothMethodHandler(
    private val blueToothScanner: BluetoothScanner,
    private val operationManager: DeviceOperation
) : RemoteProcessor {

    override fun getMethodName(): String = "blue_tooth_manage"

    override fun process(params: String, args: String, bundle: Bundle?, flags: Int): String {
        // Any other params value returns the string "false"; args is read only by "remove_bond",
        // and bundle and flags are not used.
        return when (params) {
            "remove_bond" -> operationManager.delete(args)
            "scan" -> blueToothScanner.reScan()
            else -> false.toString()
        }
    }

    companion object
}
