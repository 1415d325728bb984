/*
 * Hosts a device card inside a widget frame and switches between an empty view, a preview, an
 * error view and card content. Content arrives by two paths: loadCard and refreshCardContent
 * rebuild a Card from CardBuilder and load it with serialized LiteCardInfo JSON, while
 * refreshCardContentByUIData sends successful UI data through a lazily created SmartCardLifecycle
 * engine whose callback swaps the engine's view into cardView. mWidgetCode drives both paths,
 * since its card type picks the URL or empty layout and its host id picks the outline or error
 * host. bandInfo is shared by both Card builders and skips reloads when the JSON is unchanged.
 * stop tears down the engine and card and clears their references.
 */
package com.oplus.mydevices.remotecards.view

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import app.core.BaseCardView
import app.core.WidgetConstants
import app.core.LiteCardInfo
import app.core.CardOutlineProvider
import app.core.CardStateChecker
import app.core.CardProcessSpImpl
import app.core.DarkModeUtils
import app.core.Device
import app.core.DimenRes2
import com.heytap.mydevices.common.utils.DisplayUtils
import app.core.DrawableRes
import app.core.JsonUtils
import org.koin.core.component.KoinComponent
import app.core.Logger2
import app.core.OutlineRadius
import app.core.RoundOutlineProvider
import app.core.SmartCardLifecycle
import app.core.SmartCardView
import app.core.StringRes
import app.core.ViewIds
import com.nearme.instant.xcard.CardBuilder
import com.oplus.cardwidget.util.getCardType
import com.oplus.cardwidget.util.getHostId
import com.oplus.mydevices.CardsApplication
import com.oplus.mydevices.domain.entities.cards.CardInfo
import com.oplus.mydevices.domain.entities.model.CardHost
import com.oplus.mydevices.domain.entities.model.CardSpec
import com.oplus.mydevices.domain.entities.uidata.UiState
import com.oplus.mydevices.remotecards.utils.CardsUtils
import com.oplus.mydevices.smartengine.SmartEngineChecker
import org.brivirel.card.api.Card

abstract class DeviceCardView constructor(context: Context) : BaseCardView(context), KoinComponent {
    /**
     * Must be set before getOrCreateEngine is called; while it is null no engine is created, and
     * refreshCard then only builds a key.
     */
    var smartEngineChecker: SmartEngineChecker? = null
    /**
     * Created once by getOrCreateEngine and kept until stop clears it.
     */
    private var engine: SmartCardLifecycle? = null
    /**
     * Destroyed and rebuilt by loadCard and refreshCardContent each time the serialized data
     * changes.
     */
    private var card: Card? = null
    /**
     * Parsed by getCardType and getHostId, so it must be set before any load or refresh.
     */
    var mWidgetCode = ""
    /**
     * Layout name of the last CardInfo shown through the engine; refreshCard compares against it
     * to decide the show flag.
     */
    private var lastLayoutName = ""
    /**
     * Last JSON passed to card.load, used as a cache key; it can become null when
     * refreshCardContent gets a null device.
     */
    private var bandInfo: String? = ""

    /**
     * Read by refreshCardContent to decide whether to call loadCard first.
     */
    private var appState = CardProcessSpImpl(CardsApplication.getAppContext())
    /**
     * Outline used only for lock-screen hosts; it starts with the lock-screen radius and weight
     * from WidgetConstants.
     */
    private val roundedOutline: RoundOutlineProvider = RoundOutlineProvider().apply {
        updateRadius(OutlineRadius(WidgetConstants.instance.getLockScreenOutlineRadius(), WidgetConstants.instance.getLockScreenOutlineWeight()))
    }

    /**
     * Replaces the radius of the outline used only by card views whose host id equals
     * WidgetConstants.instance.getLockScreenHostId(); other views keep clipOutlineProvider.
     */
    fun setClipRadius(radius: Int, scale: Float) {
        roundedOutline.updateRadius(OutlineRadius(radius, scale))
    }

    /**
     * Reports OTHER here, so the design-size branches in loadCard and refreshCardContent only
     * apply when a subclass overrides this.
     */
    override val cardSpec: CardSpec
        get() {
            Logger2.logger.debugWithTag(TAG, "getCardSpec")
            return CardSpec.OTHER
        }

    /**
     * Writes the size into cardView's existing params object and then sets that same object as
     * this view's layoutParams; nothing happens when cardView or its params are null.
     */
    fun setCardSize(width: Int, height: Int) {
        cardView?.layoutParams?.let {
            it.width = width
            it.height = height
            layoutParams = it
        }
    }

    /**
     * Hides the card content and fills the empty view with the device image, the tip text and a
     * text size from DisplayUtils.
     */
    fun setEmptyView() {
        Logger2.logger.debugWithTag(TAG, "setEmptyView")
        cardView?.visibility = GONE
        emptyView?.visibility = VISIBLE
        val iv = emptyView?.findViewById<ImageView>(ViewIds.emptyImage)
        val tv = emptyView?.findViewById<TextView>(ViewIds.emptyText)
        tv?.textSize = DisplayUtils.getTextSize(context)
        iv?.setImageResource(DrawableRes.emptyDevice)
        tv?.text = context.getString(StringRes.emptyTip)
    }

    /**
     * For the two card types that have their own card URL it loads the card instead of showing an
     * empty state; the third type gets a text-only empty view, and any other type changes nothing.
     */
    fun setQuickEmptyView() {
        Logger2.logger.debugWithTag(TAG, "setQuickEmptyView")
        val code = getCardType(mWidgetCode)
        if (code == WidgetConstants.instance.getCode100773() || code == WidgetConstants.instance.getCode100774()) {
            emptyView?.visibility = GONE
            cardView?.visibility = VISIBLE
            loadCard()
        } else if (code == WidgetConstants.instance.getCode1007732()) {
            cardView?.visibility = GONE
            emptyView?.visibility = VISIBLE
            val tv = emptyView?.findViewById<TextView>(ViewIds.quickEmptyText)
            tv?.textSize = DisplayUtils.getTextSize(context)
            tv?.text = context.getString(StringRes.emptyTip)
        }
    }

    /**
     * Tells the engine that this view is not visible; it does nothing before an engine exists.
     */
    override fun start() {
        Logger2.logger.debugWithTag(TAG, "dispatchPause")
        engine?.onInVisible(this)
    }

    /**
     * Removes the engine view from cardView before detaching it from the engine, then releases the
     * checker and destroys the card. Clearing the fields makes the next getOrCreateEngine create a
     * new engine and the next load build a new card; bandInfo is kept.
     */
    override fun stop() {
        Logger2.logger.debugWithTag(TAG, "dispatchDestroy")
        cardView?.removeView(engineContentView)
        engine?.detachView(engineContentView)
        smartEngineChecker?.release(context)
        card?.destroy()
        this.card = null
        this.engineContentView = null
        this.engine = null
    }

    /**
     * Returns true without calling super, so every touch event is consumed here and never reaches
     * the card or engine views.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        Logger2.logger.debugWithTag(TAG, "dispatchTouchEvent")
        return true
    }

    /**
     * Hover events are consumed in the same way, so child views never receive them.
     */
    override fun dispatchHoverEvent(event: MotionEvent?): Boolean {
        Logger2.logger.debugWithTag(TAG, "dispatchHoverEvent")
        return true
    }

    /**
     * Returns the existing engine when there is one, so the callback only takes effect on the call
     * that creates it; later callbacks are dropped.
     */
    fun getOrCreateEngine(
        cardName: String,
        callback: (View?, Int, String) -> Unit
    ): SmartCardLifecycle? {
        Logger2.logger.debugWithTag(TAG, "getOrCreateEngine")
        smartEngineChecker?.let { checker ->
            if (engine == null) {
                engine = SmartCardView(cardName, checker, null, callback, context)
            }
        }
        return engine
    }

    /**
     * A View can have only one parent and addView throws if it already has one, so the child is
     * detached first; the previous engine view is removed so only one stays in cardView.
     */
    private fun addEngineView(childView: View, removeView: View?) {
        detachFromParent(childView)
        if (removeView != null) {
            cardView?.removeView(removeView)
        }
        cardView?.addView(childView)
        Logger2.logger.debugWithTag(TAG, "addEngineView")
    }
    /**
     * Runs from the engine callback after a successful render and clears the preview and error
     * overlays first. The identity check avoids adding the same instance twice; a new view
     * replaces the old one and gets the standard clip outline.
     */
    private fun onSmartEngineViewLoad(engineView: View) {
        Logger2.logger.debugWithTag(TAG, "onSmartEngineViewLoad")
        removePreviewView()
        removeErrorStateView()
        if (engineContentView !== engineView) {
            Logger2.logger.debugWithTag(TAG, "onSmartEngineViewLoad add new view")
            addEngineView(engineView, engineContentView)
            engineView.clipToOutline = true
            engineView.outlineProvider = clipOutlineProvider
            engineContentView = engineView
        } else {
            Logger2.logger.debugWithTag(TAG, "onSmartEngineViewLoad view is ignore")
        }
    }

    private fun refreshCard(cardInfo: CardInfo) {
        // Falls back to CardsUtils for the key when no checker is set; the callback compares the
        // engine's card name against this key.
        val key = smartEngineChecker?.buildCardKey(cardInfo, "5") ?: CardsUtils.buildCardKey(cardInfo, "5")
        getOrCreateEngine(key) { view, errCode, cardName ->
            val renderFailed = engine?.isErrorCode(errCode) ?: false
            // Only react to callbacks for the card requested here
            if (cardName == key) {
                if (!renderFailed && view != null) {
                    onSmartEngineViewLoad(view)
                } else {
                    Logger2.logger.errorWithTag(TAG, "render fail")
                    showErrorStateView(CardHost.ASSISTANT.host)
                }
            }
        }
        // The last argument is true only when the layout name differs from the one shown before;
        // lastLayoutName is updated afterwards so the next call compares against this card.
        engine?.show(context, engineContentView, cardInfo, cardInfo.layoutName != lastLayoutName)
        lastLayoutName = cardInfo.layoutName
    }

    /**
     * Always hides the empty view first, then chooses an overlay or content by state; device is
     * not read.
     */
    fun refreshCardContentByUIData(cardInfo: CardInfo, device: Device?) {
        Logger2.logger.debugWithTag(TAG, "refreshCardContentByUIData ${cardInfo.id}, ${cardInfo.state}")
        emptyView?.visibility = GONE
        cardView?.visibility = VISIBLE
        when (cardInfo.state) {
            UiState.LOADING -> {
                showPreviewView()
                Logger2.logger.debugWithTag(TAG, "show loading")
            }
            UiState.ERROR -> {
                // Maps the widget's host id to a CardHost for the error view, and unknown hosts
                // fall back to LAUNCHER.
                val hostId = getHostId(mWidgetCode)
                val hostTag = when {
                    hostId == WidgetConstants.instance.getLockScreenHostId() -> CardHost.LOCK_SCREEN
                    hostId == WidgetConstants.instance.getLauncherHostId() -> CardHost.LAUNCHER
                    hostId == WidgetConstants.instance.getAssistantHostId() -> CardHost.ASSISTANT
                    else -> CardHost.LAUNCHER
                }.host
                showErrorStateView(hostTag)
                Logger2.logger.debugWithTag(TAG, "show error")
            }
            UiState.SUCCESS -> {
                Logger2.logger.debugWithTag(TAG, "show SUCCESS")
                refreshCard(cardInfo)
            }
            else -> {
            }
        }
    }

    /**
     * Builds placeholder card data with id 0 and no device, so every call for the same widget code
     * and dark mode gives the same JSON and is skipped after the first.
     */
    protected fun loadCard() {
        val dark = DarkModeUtils.isDarkMode(context)
        val cardInfo = LiteCardInfo(0, mWidgetCode, dark, "", "")
        if (cardSpec == CardSpec.LITE_CARD || cardSpec == CardSpec.MINI_DESK_CARD) {
            cardInfo.setCardDesignSize(WidgetConstants.instance.getDefaultCardDesignSize())
        }
        if (cardSpec == CardSpec.MICRO_CARD) {
            cardInfo.setCardDesignSize(WidgetConstants.instance.getMicroCardDesignSize())
        }
        cardInfo.setInstanceId("${mWidgetCode}&com.mydevices.demo")
        // Skip reloading when the serialized card data has not changed
        if (bandInfo == JsonUtils.toJson2(cardInfo)) {
            Logger2.logger.debugWithTag(TAG, "same bandInfo $bandInfo.")
            return
        }
        // Stored before the old card is torn down, so a repeat call returns early even if the load
        // that follows fails.
        bandInfo = JsonUtils.toJson2(cardInfo)
        removePreviewView()
        removeErrorStateView()
        // The old card's view is removed from cardView before the card is destroyed, so no view of
        // a destroyed card stays attached.
        card?.view?.let { this.cardView?.removeView(it) }
        card?.destroy()
        card = CardBuilder(context).build()
        val cardView = card?.view
        cardView?.run {
            // Lock-screen hosts get the radius set by setClipRadius; all others share the outline
            // created in init.
            outlineProvider = if (getHostId(mWidgetCode) == WidgetConstants.instance.getLockScreenHostId()) {
                roundedOutline
            } else {
                clipOutlineProvider
            }
            clipToOutline = true
        }
        val params = WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Without a card runtime no card is built, and there is nothing to add.
        cardView?.let { this.cardView?.addView(it, params) }
        Logger2.logger.debugWithTag(TAG, "deviceCardInfo $bandInfo")
        // The 100774 type and any unknown type load the 1x1 URL, and only 100773 loads the 2x1
        // URL.
        val card2x1Url = when {
            getCardType(mWidgetCode) == WidgetConstants.instance.getCode100774() -> WidgetConstants.instance.getCard1x1FullUrl()
            getCardType(mWidgetCode) == WidgetConstants.instance.getCode100773() -> WidgetConstants.instance.getCard2x1FullUrl()
            else -> WidgetConstants.instance.getCard1x1FullUrl()
        }

        Logger2.logger.debugWithTag(TAG, "deviceCardInfo , $card2x1Url")
        card?.load(card2x1Url, bandInfo)
    }

    /**
     * When the app state is not suppressed, loadCard runs first and replaces bandInfo, so the
     * check below compares this device's JSON with what loadCard stored.
     */
    fun refreshCardContent(device: Device?) {
        if (!CardStateChecker.isStateSuppressed(appState)) {
            loadCard()
        }
        Logger2.logger.debugWithTag(TAG, "device isConnected ${device?.isConnected}")
        // A null device gives null info; the first such call differs from a stored JSON and loads
        // the card with null data, and later null calls return early.
        val cardInfo = device?.let {
            val dark = DarkModeUtils.isDarkMode(context)
            LiteCardInfo(device, mWidgetCode, dark)
        }
        if (cardSpec == CardSpec.LITE_CARD || cardSpec == CardSpec.MINI_DESK_CARD) {
            cardInfo?.setCardDesignSize(WidgetConstants.instance.getDefaultCardDesignSize())
        }
        if (cardSpec == CardSpec.MICRO_CARD) {
            cardInfo?.setCardDesignSize(WidgetConstants.instance.getMicroCardDesignSize())
        }
        cardInfo?.setInstanceId("${mWidgetCode}&com.mydevices.demo")
        val info = cardInfo?.let { JsonUtils.toJson2(it) }
        // Skip reloading when the serialized card data has not changed
        if (bandInfo == info) {
            Logger2.logger.debugWithTag(TAG, "same bandInfo $bandInfo $info")
            return
        }
        bandInfo = info
        removePreviewView()
        removeErrorStateView()
        card?.view?.let { this.cardView?.removeView(it) }
        card?.destroy()
        val builder = CardBuilder(context)
        card = builder.build()
        val cardView = card?.view
        cardView?.run {
            clipToOutline = true
            outlineProvider = if (getHostId(mWidgetCode) == WidgetConstants.instance.getLockScreenHostId()) {
                roundedOutline
            } else {
                clipOutlineProvider
            }
        }

        val params = WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Without a card runtime no card is built, and there is nothing to add.
        cardView?.let { this.cardView?.addView(it, params) }

        Logger2.logger.debugWithTag(TAG, "deviceCardInfo $bandInfo")
        // Unlike loadCard, the 1007732 type and any unknown type here load the desktop 2x1 URL.
        val card2x1Url = when {
            getCardType(mWidgetCode) == WidgetConstants.instance.getCode100774() -> WidgetConstants.instance.getCard1x1FullUrl()
            getCardType(mWidgetCode) == WidgetConstants.instance.getCode100773() -> WidgetConstants.instance.getCard2x1FullUrl()
            getCardType(mWidgetCode) == WidgetConstants.instance.getCode1007732() -> WidgetConstants.instance.getDesktop2x1FullUrl()
            else -> WidgetConstants.instance.getDesktop2x1FullUrl()
        }
        Logger2.logger.debugWithTag(TAG, "deviceCardInfo , $card2x1Url")
        card?.load(card2x1Url, bandInfo)
    }

    /**
     * Makes cardView visible before refreshing so content is shown even if setEmptyView ran
     * earlier.
     */
    fun refreshLiteCardContent(device: Device?) {
        Logger2.logger.debugWithTag(TAG, "refreshLiteCardContent.")
        emptyView?.visibility = GONE
        cardView?.visibility = VISIBLE
        refreshCardContent(device)
    }
    companion object {
        private const val TAG = "DeviceCardView"
    }

    init {
        Logger2.logger.debugWithTag(TAG, "init")
        // Set before any card or engine view is created, since those views read
        // clipOutlineProvider when they are attached.
        clipOutlineProvider = CardOutlineProvider(context.resources.getDimension(DimenRes2.cardRadius))
        // The preview stays until a load or a successful engine render removes it.
        showPreviewView()
    }
}
