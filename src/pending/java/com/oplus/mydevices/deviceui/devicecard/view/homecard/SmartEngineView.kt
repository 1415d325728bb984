/*
 * Hosts a card whose content is drawn by a card engine, and switches between loading, error and
 * rendered content according to the state in each CardInfo. bindCardInfo derives a card name; when
 * that name differs from the one the engine was built for, it unregisters the old UI callback and
 * releases the engine, then resizes the card and renders. On success, a cached view for the name
 * is shown at once if the cache manager has one, while the engine, built on first use, renders and
 * reports back through a callback that installs the real view or shows the error state. The
 * hosting context must implement SmartEngineScope, which supplies the checker and the cache
 * manager.
 */
package com.oplus.mydevices.deviceui.devicecard.view.homecard

import app.core.AppLogger
import common.BaseEngineView
import common.CardAnimations
import common.CardEngine
import app.core.LayoutIds
import com.heytap.mydevices.common.utils.DisplayUtils
import common.SmartCardEngine
import app.core.StringIds

import android.content.Context
import android.view.View

import com.oplus.mydevices.domain.entities.cards.CardInfo
import com.oplus.mydevices.domain.entities.model.CardHost
import com.oplus.mydevices.domain.entities.uidata.UiState
import com.oplus.mydevices.remotecards.utils.CardsUtils
import com.oplus.mydevices.smartengine.SmartEngineScope

abstract class SmartEngineView(context: Context) : BaseEngineView(context) {
    /**
     * Set once loading, error, cached or engine content has been shown; while it is false, a newly
     * added engine view fades in.
     */
    private var hasVisibleState = false
    /**
     * Both lazies cast the context on first use, so a context that is not a SmartEngineScope
     * throws at that point.
     */
    private val smartEngineChecker by lazy {
        (context as SmartEngineScope).checker()
    }
    private val smartEngineViewCacheManager by lazy {
        (context as SmartEngineScope).cacheManager()
    }
    private var engine: CardEngine? = null
    /**
     * The name the current engine was built for; it stays empty until the first engine is created.
     */
    private var registeredCardName = ""

    override fun getLoadingRes() = StringIds.loading

    private fun getOrCreateEngine(
        cardName: String,
        callback: (engineView: View?, errorCode: Int, cardName: String) -> Unit
    ): CardEngine? {
        AppLogger.writer.log("SmartEngineView", "getOrCreateEngine")
        // An engine is built only when none exists and a checker is available, so only the
        // callback from the creating call is kept; later calls return the existing engine and drop
        // their callback.
        if (engine == null && smartEngineChecker != null) {
            engine = SmartCardEngine(
                cardName,
                smartEngineChecker!!,
                smartEngineViewCacheManager,
                callback,
                context
            )
            registeredCardName = cardName
        }
        return engine
    }

    fun resetCardWidth() {
        cardView?.apply {
            layoutParams?.run {
                // The width from DisplayUtils is written into the inner card view's layout params,
                // and that same params object is then set on this view.
                val width = DisplayUtils.getCardWidth(this@SmartEngineView.context)
                this.width = width
                AppLogger.writer.log(
                    "SmartEngineView", "resetCardWidth:layoutName=${registeredCardName} width=" +
                            "${width},"
                )
                this@SmartEngineView.layoutParams = this
            }
        }
    }

    override fun getEmptyResId() = -1

    override fun getContentResId(): Int = LayoutIds.smart_engine_card_content

    /**
     * Forwards to the engine, and does nothing when there is no engine.
     */
    override fun dispatchInvisible() = engine?.onInVisible(this) ?: Unit

    override fun dispatchDestroy() {
        AppLogger.writer.log("SmartEngineView", "dispatchDestroy this=$this,engineView=${engineContentView}")
        // Detaches and releases the engine view and releases the checker, then clears both
        // references so the next successful render builds a new engine.
        cardView?.removeView(engineContentView)
        engine?.release(engineContentView)
        smartEngineChecker?.release(context)
        engineContentView = null
        engine = null
    }

    open fun bindCardInfo(cardInfo: CardInfo) {
        val nowCardName = smartEngineChecker?.getCardName(cardInfo, "3") ?: CardsUtils
            .getCardName(
                cardInfo,
                "3"
            )
        AppLogger.writer.log(
            "SmartEngineView",
            "nowCardName $nowCardName registeredCardName $registeredCardName CardInfo $cardInfo"
        )
        // An empty registered name means no engine was ever built, so the first bind skips the
        // teardown.
        if (nowCardName != registeredCardName && registeredCardName.isNotEmpty()) {
            // After this teardown, getOrCreateEngine builds a fresh engine for the new name during
            // renderCardState.
            smartEngineChecker?.runWithApi {
                AppLogger.writer.log("SmartEngineView", "unRegisterUiCallback $registeredCardName")
                it.unRegisterUiCallback(registeredCardName)
            }
            cardView?.removeView(engineContentView)
            engine?.release(engineContentView)
            engineContentView = null
            engine = null
        }
        resetCardWidth()
        renderCardState(cardInfo)
    }

    fun renderCardState(info: CardInfo) {
        val cardName = smartEngineChecker?.getCardName(info, "3") ?: CardsUtils.getCardName(
            info,
            "3"
        )
        when (info.state) {
            UiState.LOADING -> {
                showLoading()
                hasVisibleState = true
                AppLogger.writer.log("SmartEngineView", "show loading,id=${cardName}")
            }

            UiState.ERROR -> {
                showError(CardHost.DEVICE_CENTER.host)
                hasVisibleState = true
                AppLogger.writer.log("SmartEngineView", "show error,id=${cardName}")
            }

            UiState.SUCCESS -> {
                // A cached view is passed with cache set, so it is drawn but not stored as
                // engineContentView, and the engine's own view can replace it later.
                smartEngineViewCacheManager?.getCachedView(cardName)?.let { cachedView ->
                    AppLogger.writer.log("SmartEngineView", "show cache card,id=${cardName},$cachedView")
                    hasVisibleState = true
                    onSmartEngineViewLoaded(cachedView, true)
                }

                getOrCreateEngine(cardName) { view, errorCode, callBackCardName ->
                    val cardBlock = engine?.isBlocked(errorCode) == true
                    AppLogger.writer.log("SmartEngineView",
                        "refreshCardContentByUIData code:$errorCode cardName:$callBackCardName,this=${this},engineView=${engineContentView}")
                    // Results for any other card name are ignored; a blocked error code or a null
                    // view shows the error state instead of content.
                    if (callBackCardName == cardName) {
                        if (cardBlock || view == null) {
                            AppLogger.writer.warn("SmartEngineView", "render fail, show error state")
                            showError(CardHost.DEVICE_CENTER.host)
                        } else {
                            onSmartEngineViewLoaded(view)
                        }
                        hasVisibleState = true
                    }
                }
                // The engine receives whatever engineContentView holds; onSmartEngineViewLoaded
                // sets it only for views that did not come from the cache.
                engine?.render(context, this.engineContentView, info, false)
            }

            else -> {}
        }
    }

    fun onSmartEngineViewLoaded(view: View, cache: Boolean = false) {
        AppLogger.writer.log("SmartEngineView", "onSmartEngineViewLoaded")
        hideLoading()
        hideError()
        // A view that is already installed is not added again; a cached view is added but kept out
        // of engineContentView, so the next engine view still counts as new.
        if (engineContentView != view) {
            addEngineView(view)
            view.clipToOutline = true
            view.outlineProvider = clipOutlineProvider
            if (!cache) {
                engineContentView = view
            }
        }
    }

    fun addEngineView(view: View) {
        prepareEngineView(view)
        // Clearing the card first leaves the new view as its only child.
        cardView?.removeAllViews()
        cardView?.addView(view)
        AppLogger.writer.log("SmartEngineView", "addEngineView view:${view}")
        // The fade runs only when no loading, error or cached content came before; the engine
        // callback sets the flag only after this call, so the first engine view can still fade in.
        if (!hasVisibleState) {
            CardAnimations.fadeIn(view).start()
        }
    }
}
