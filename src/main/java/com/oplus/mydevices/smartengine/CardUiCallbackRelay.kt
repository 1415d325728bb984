/*
 * Stores each card's latest view and code in the checker, then either flushes the pending queue in
 * order or calls that card's registered callback directly.
 */
package com.oplus.mydevices.smartengine

import android.view.View
import com.oplus.smartsdk.CardUICallback

internal class CardUiCallbackRelay(private val checker: SmartEngineChecker) : CardUICallback {
    override fun onCall(view: View?, code: Int, cardName: String) {
        checker.cardViews.put(cardName, view to code)
        if (checker.pendingCardNames.contains(cardName)) {
            checker.dispatchPendingCallbacks()
        } else {
            val callback = checker.cardCallbacks[cardName]
            callback?.onCall(view, code, cardName)
        }
    }
}
