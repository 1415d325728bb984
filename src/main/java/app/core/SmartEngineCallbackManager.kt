/*
 * Routes smart engine error reports to per-card callbacks. One ErrorCallback is registered with
 * the smart API; each report is looked up by card name in the callbacks map and forwarded, or
 * logged when no callback is stored. unregister removes the engine callback and then clears the
 * map.
 */
package app.core

import com.oplus.mydevices.smartengine.SmartEngineChecker
import com.oplus.smartsdk.ErrorCallback
import java.util.HashMap

class SmartEngineCallbackManager(
    private val smartEngineChecker: SmartEngineChecker
) {
    private val callbacks = HashMap<String, ErrorCallback>()

    private val errorCallback = object : ErrorCallback {
        override fun onCall(cardName: String, code: Int) {
            Logger2.debugWithTag("SmartEngineExceptionManager", "onCall: cardName = $cardName, code = $code")

            val callback = callbacks[cardName]
            callback?.onCall(cardName, code)
                ?: Logger2.debugWithTag("SmartEngineExceptionManager", "onCall: card not exist")
        }
    }

    fun register() {
        smartEngineChecker.withSmartApi { it.registerErrorCallback(errorCallback) }
    }

    fun unregister() {
        smartEngineChecker.withSmartApi { it.registerErrorCallback(null) }
        callbacks.clear()
    }

}
