package com.oplus.mydevices.smartengine

import android.content.Context
import android.view.View
import com.oplus.mydevices.domain.entities.cards.CardInfo
import com.oplus.smartsdk.CardUICallback
import com.oplus.smartsdk.SmartAPICallback
import com.oplus.smartsdk.SmartApiInfo
import com.oplus.smartsdk.SmartEngineManager
import app.core.Logger2
import app.core.SmartEngineCallbackManager
import com.oplus.smartsdk.SmartEngineHolder
import java.lang.ref.WeakReference
import java.util.LinkedList
import java.util.Queue
import java.util.concurrent.ConcurrentHashMap

/**
 * Relays card views and card callbacks between the cards and the smart engine SDK.
 */
class SmartEngineChecker {
    internal lateinit var weakReferenceContext: WeakReference<Context>
    private val ipcLifecycle = SmartEngineCallbackManager(this)
    val cardCallbacks: ConcurrentHashMap<String, CardUICallback> = ConcurrentHashMap<String, CardUICallback>()
    /**
     * Cards that asked the engine for data and still wait for their view. Callbacks are delivered
     * in this order.
     */
    val pendingCardNames: Queue<String> = LinkedList<String>()
    val cardViews: ConcurrentHashMap<String, Pair<View?, Int>> = ConcurrentHashMap<String, Pair<View?, Int>>()

    /**
     * Get host context from the smart engine manager.
     *
     *
     * @return the host context or null if not available
     */
    private val hostContext: Context?
        get() {
            val iManager: SmartEngineManager? = SmartEngineHolder.getManager()
            return if (iManager != null) iManager.getHostContext() else null
        }

    /**
     * Delivers stored views in queue order and stops at the first queued card with no view yet.
     * Cards behind it wait even if their view has already arrived.
     */
    fun dispatchPendingCallbacks() {
        var next = pendingCardNames.peek()
        while (next != null && cardViews.containsKey(next)) {
            val pair = cardViews[next]
            val view = pair?.first
            // Falls back to 4 if the entry is removed between the containsKey check and this read.
            val code = pair?.second ?: 4
            val cb = cardCallbacks[next]
            cb?.onCall(view, code, next)
            pendingCardNames.poll()
            next = pendingCardNames.peek()
        }
    }

    fun buildCardKey(cardInfo: CardInfo, position: String): String {
        // Ends with this checker's identity hash, so the same card and position give different
        // keys in different checker instances. For example, id "a", spec "2x2" and position "1"
        // give "a2x21" followed by the hash digits.
        val hashCode = hashCode().toString()
        val id = cardInfo.id
        val spec = cardInfo.spec
        return id + spec + position + hashCode
    }

    fun withSmartApi(callback: SmartAPICallback) {
        SmartEngineHolder.runWithApi { iSmartViewApi -> callback.onCall(iSmartViewApi) }
    }

    /**
     * Init
     *
     *
     * @param activityContext activity context
     */
    fun init(activityContext: Context) {
        Logger2.infoWithTag("SmartEngineChecker", "init")
        ipcLifecycle.register()
        // Held weakly so the activity can be collected. The interceptor then falls back to the
        // application context.
        weakReferenceContext = WeakReference<Context>(activityContext)
        withSmartApi(SmartAPICallback { iSmartViewApi ->
            // Set start activity interceptor.
            iSmartViewApi.interceptStartActivity(StartActivityInterceptor(this))
        })
    }

    /**
     * Register card callback.
     *
     *
     * @param cardName card name
     * @param cardUICallback card callback
     */
    fun registerCardCallback(cardName: String, cardUICallback: CardUICallback) {
        // The SDK relay is registered once per card name. Later registrations only replace the
        // callback in the map.
        if (null == cardCallbacks[cardName]) {
            // it's first register card callback, register it to sdk.
            Logger2.debugWithTag("SmartEngineChecker", "registerCardCallback $cardName")
            withSmartApi(SmartAPICallback { iSmartViewApi ->
                iSmartViewApi.registerUiCallback(cardName, CardUiCallbackRelay(this))
            })
        }
        cardCallbacks.put(cardName, cardUICallback)
    }


    /**
     * Release
     *
     *
     * @param activityContext activity context
     */
    fun release(activityContext: Context) {
        Logger2.infoWithTag("SmartEngineChecker", "release")

        // unregister it.
        ipcLifecycle.unregister()
        // Cleared before unregistering, so the dispatch run by each unregister finds nothing to
        // deliver.
        cardViews.clear()
        pendingCardNames.clear()
        // unregister all callbacks.
        if (!cardCallbacks.isEmpty()) {
            // The iterator of a ConcurrentHashMap does not throw while unregisterCardCallback
            // removes entries during the loop.
            for (entry in cardCallbacks.entries) {
                unregisterCardCallback(entry.key, entry.value)
            }
        }

        // clear context
        weakReferenceContext.clear()
    }

    /**
     * Use smart engine.
     *
     *
     * @param hostContext  host context
     * @param cardName     card name
     * @param view         anchor view
     * @param smartApiInfo smart api info
     */
    fun useSmartEngine(
        hostContext: Context,
        cardName: String,
        view: View?,
        smartApiInfo: SmartApiInfo
    ) {
        Logger2.debugWithTag("SmartEngineChecker", "useSmartEngine cardName = $cardName")
        // A card is queued at most once, and only while no view is stored for it.
        if (!cardViews.containsKey(cardName) && !pendingCardNames.contains(cardName)) {
            pendingCardNames.offer(cardName)
        }
        // The engine's host context is used when available, otherwise the caller's.
        withSmartApi { iSmartViewApi ->
            iSmartViewApi.sendCardData(
                this.hostContext ?: hostContext,
                cardName,
                view,
                smartApiInfo
            )
        }
    }

    /**
     * Unregister card callback.
     *
     * @param cardName card name
     * @param cardUICallback card callback
     */
    fun unregisterCardCallback(cardName: String, cardUICallback: CardUICallback) {
        // Only the currently registered callback removes the card. A stale callback from before a
        // re-registration is ignored.
        val isLast = cardCallbacks[cardName] == cardUICallback
        Logger2.debugWithTag(
            "SmartEngineChecker", "unregisterCardCallback: cardName=" + cardName
                    + " isLast=" + isLast
        )
        if (isLast) {
            pendingCardNames.removeIf { it == cardName }
            cardViews.remove(cardName)
            cardCallbacks.remove(cardName)
            withSmartApi { iSmartViewApi -> iSmartViewApi.unRegisterUiCallback(cardName) }
            // Removing the card at the head of the queue may unblock cards queued behind it.
            dispatchPendingCallbacks()
        }
    }

    companion object
}
