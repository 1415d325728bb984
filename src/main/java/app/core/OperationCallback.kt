package app.core

import android.os.Bundle

/**
 * The "operation_manage" channel of the core process: params names the operation, args the
 * device id. Connect, disconnect and set_active answer "true" or "false"; delete_device answers
 * the delete result.
 */
class OperationCallback(
    private val operationManager: DeviceOperation,
) : RemoteProcessor {

    override fun process(params: String, args: String, extra: Bundle?, what: Int): String {
        return when (params) {
            "connect" -> operationManager.connect(args).toString()
            "disconnect" -> operationManager.disconnect(args).toString()
            "set_active" -> operationManager.setActiveState(args).toString()
            "delete_device" -> operationManager.delete(args)
            else -> ""
        }
    }

    override fun getMethodName(): String {
        return "operation_manage"
    }
}
