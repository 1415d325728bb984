/*
 * Wraps one named smart-engine card. The constructor registers uiCallback for cardName, and show
 * asks the engine to render the card's uiData. The rendered view comes back through handleCallback
 * to the owner's callback. The last delivered view is kept so that a replacement releases the old
 * one first. detachView releases the view and undoes the registration made in init.
 */
package app.core

import android.content.Context
import android.view.View
import com.oplus.mydevices.domain.entities.cards.CardInfo
import com.oplus.mydevices.smartengine.SmartEngineChecker
import com.oplus.smartsdk.CardUICallback
import com.oplus.smartsdk.ISmartViewApi
import com.oplus.smartsdk.SmartApiInfo

internal class SmartCardView(
    private val cardName: String,
    private val smartEngineChecker: SmartEngineChecker,
    private val uiConfig: CardUpdateCallback?,
    private val callback: (View?, Int, String) -> Unit,
    private val context: Context
) : SmartCardLifecycle {

    private var cachedView: View? = null

    /**
     * Runs for each engine result for this card. The owner is told through handleCallback every
     * time, but uiConfig only when the code is not an error and a view exists.
     */
    private val uiCallback: CardUICallback = CardUICallback { view, code, card ->
        Logger2.debugWithTag(TAG_SMART_ENGINE, "view $view, code = $code, cardName = $card")
        handleCallback(view, code, card)
        if (uiConfig != null && !isErrorCode(code) && view != null) {
            uiConfig.onCardUpdate(card, view)
        }
    }

    init {
        smartEngineChecker.registerCardCallback(cardName, uiCallback)
    }

    override fun detachView(view: View?) {
        releaseSmartView(view)
        smartEngineChecker.unregisterCardCallback(cardName, uiCallback)
    }

    /**
     * 是否是错误码
     **/
    override fun isErrorCode(code: Int): Boolean {
        // Only 2, 3 and 4 are errors; any other code counts as success.
        return code == 2 || code == 3 || code == 4
    }

    override fun show(context: Context, view: View?, cardInfo: CardInfo, isDark: Boolean) {
        try {
            // Without uiData nothing is requested, so no callback follows. Exceptions from the
            // engine are logged as warnings.
            val smartData = cardInfo.uiData ?: return
            val apiInfo = SmartApiInfo(smartData, cardInfo.layoutName, 0, 0, null, null, isDark)
            smartEngineChecker.useSmartEngine(context, cardName, view, apiInfo)
        } catch (e: Exception) {
            Logger2.warnTagged(TAG_SMART_ENGINE, e.toString())
        }
    }

    /**
     * 返回view
     */
    fun handleCallback(view: View?, code: Int, cardName: String) {
        if (view != null) {
            // A different view replaces the cached one. The old view is released, the owner gets
            // the new one, and only then is it shown. Receiving the same view again just passes it
            // on. A null view reaches the owner and leaves cachedView unchanged.
            if (cachedView !== view) {
                releaseSmartView(cachedView)
                cachedView = view
                callback.invoke(view, code, cardName)
                notifyVisible(view)
            } else {
                callback.invoke(view, code, cardName)
            }
        } else {
            callback.invoke(null, code, cardName)
        }
    }

    /**
     * 显示可见
     */
    fun notifyVisible(view: View?) {
        if (view != null) {
            smartEngineChecker.withSmartApi { showView(view, it) }
        }
    }

    /**
     * 释放smart卡片
     */
    fun releaseSmartView(view: View?) {
        if (view != null) {
            smartEngineChecker.withSmartApi { releaseView(view, it) }
        }
    }

    /**
     * 显示不可见
     */
    override fun onInVisible(view: View?) {
        if (view != null) {
            smartEngineChecker.withSmartApi { hideView(view, it) }
        }
    }

    companion object {
        private const val TAG_SMART_ENGINE = "SmartEngine"

        private fun showView(view: View, iSmartViewApi: ISmartViewApi) {
            iSmartViewApi.onVisible(view)
        }

        private fun releaseView(view: View, iSmartViewApi: ISmartViewApi) {
            Logger2.debugWithTag(TAG_SMART_ENGINE, "release $view")
            iSmartViewApi.onRelease(view)
        }

        private fun hideView(view: View, iSmartViewApi: ISmartViewApi) {
            iSmartViewApi.onInVisible(view)
        }
    }
}
