/*
 * Wraps a card created by a CardService inside a FrameLayout and forwards every Card call to it
 * through a reflective proxy. Setters also record their values in options so the same settings can
 * be replayed later. When setCardService receives a different service, reloadCard builds a
 * replacement card, loads the current uri into it and swaps its view in only after it renders.
 * Until then the old card stays visible, and a failed render restores it. After destroy the
 * delegate is null, and most calls log through orDefault and return a fallback value.
 */
package app.core

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.util.Log
import android.view.View
import android.widget.FrameLayout

import com.nearme.instant.xcard.BlurInterface
import com.nearme.instant.xcard.IRenderListener
import com.nearme.instant.xcard.IRenderListenerV1
import com.nearme.instant.xcard.statitics.StatFieldConfig

import java.lang.reflect.Proxy

import org.brivirel.card.api.Card
import org.brivirel.card.api.CardCallback
import org.brivirel.card.api.CardLifecycleCallback
import org.brivirel.card.api.CardMessageCallback
import org.brivirel.card.api.CardService
import org.brivirel.card.api.PackageListener
import org.json.JSONObject

/**
 * The caller always receives this layout as the card's view, so swapping delegates never changes
 * the view the host holds. destroyCallback fires at most once, from the first destroy that finds a
 * live delegate.
 */
class CardImpl(context: Context, private val resContext: Context, cardService: CardService, private var destroyCallback: DestroyCallback?, uri: String?) : FrameLayout(context), Card {
  /**
   * Holds the last value passed to each recorded setter, so reloadCard can apply them to a freshly
   * created card.
   */
  private val options = CardOptions()
  /**
   * Null only after destroy. Every forwarding method checks it first.
   */
  private var delegate: Card?
  private var cardService: CardService = cardService

  init {
    // Property initializers and init blocks run in declaration order, so cardService is already
    // assigned when createProxiedCard reads it here.
    delegate = createProxiedCard(context, resContext, uri)
  }

  /**
   * A null field means the setter was never called (or destroy cleared it), and reloadCard skips
   * it.
   */
  class CardOptions {
    var cardCallback: CardCallback? = null
    var messageCallback: CardMessageCallback? = null
    var blurHandler: BlurInterface? = null
    var autoDestroy: Boolean? = null
    var lifecycleCallback: CardLifecycleCallback? = null
    var manualVisibility: Boolean? = null
    var packageListener: PackageListener? = null
    var configJson: String? = null
    var update: Boolean? = null
    var refreshable: Boolean? = null
  }

  interface DestroyCallback {
    fun onDestroyed(cardImpl: CardImpl)
  }

  override fun load() {
    if (delegate != null) {
      delegate!!.load()
    } else {
      orDefault(Unit)
    }
  }

  /**
   * Unlike most forwarders, the placeholder setters do nothing and log nothing when there is no
   * delegate.
   */
  override fun setErrorPlaceHolder(view: View) {
    if (delegate != null) {
      delegate!!.setErrorPlaceHolder(view)
    }
  }

  override fun setLoadingPlaceHolder(view: View) {
    if (delegate != null) {
      delegate!!.setLoadingPlaceHolder(view)
    }
  }

  override fun load(uri: String?) {
    if (delegate != null) {
      delegate!!.load(uri)
    } else {
      orDefault(Unit)
    }
  }

  override fun setErrorPlaceHolder(resId: Int) {
    if (delegate != null) {
      delegate!!.setErrorPlaceHolder(resId)
    }
  }

  override fun setLoadingPlaceHolder(resId: Int) {
    if (delegate != null) {
      delegate!!.setLoadingPlaceHolder(resId)
    }
  }

  override fun load(uri: String?, configJson: String?) {
    if (delegate != null) {
      delegate!!.load(uri, configJson)
    } else {
      orDefault(Unit)
    }
    // Stored even when there is no delegate; reloadCard later reads it to build the reload config.
    options.configJson = configJson
  }

  override fun load(uri: String?, skipCache: Boolean) {
    if (delegate != null) {
      delegate!!.load(uri, skipCache)
    } else {
      orDefault(Unit)
    }
  }

  /**
   * When the service is a CardServiceDelegator2 and isResourceInjectionNeeded() returns true,
   * injectResources(context, resContext) runs before createCard. Without a uri the card is
   * created empty and gets its uri later through load.
   */
  private fun createProxiedCard(context: Context, resContext: Context, uri: String?): Card {
    // Copying the property into a local lets the `is` check smart-cast; a mutable property cannot
    // be smart-cast directly.
    val cardService = cardService
    if (cardService is CardServiceDelegator2) {
      if (cardService.isResourceInjectionNeeded()) {
        (this.cardService as CardServiceDelegator2).injectResources(context, resContext)
      }
    }

    var card: Card =
      if (uri == null) {
        this.cardService.createCard(context)
      } else {
        this.cardService.createCard(context, uri)
      }
    // Only the Card interface is exposed, so callers of the proxy cannot reach the concrete card
    // type. Each call is routed through ProxyHandler to the wrapped card.
    return Proxy.newProxyInstance(
      CardImpl::class.java.classLoader,
      arrayOf<Class<out Any?>>(Card::class.java),
      ProxyHandler(
        card
      )
    ) as Card
  }

  override fun changeVisibilityManually(p0: Boolean) {
    if (delegate != null) {
      delegate!!.changeVisibilityManually(p0)
    } else {
      orDefault(Unit)
    }
    options.manualVisibility = p0

  }

  // Loads the current uri into a card from the new service and swaps it in once it has rendered.
  private fun reloadCard() {
    // With no delegate or no uri there is nothing to reload, and the new service is simply kept
    // for later cards.
    val old = delegate ?: return
    val uri = old.uri ?: return
    // Created without a uri; the uri is supplied by the load call below, after the render listener
    // is attached, so no render callback can be missed.
    val newCard = createProxiedCard(context, resContext, null)
    newCard.setRenderListener(object : IRenderListener {
      override fun onRenderException(errcode: Int, errMsg: String?) {
        Log.w(TAG, "card reload exception $errcode , $errMsg")
      }

      override fun onRenderFailed(errcode: Int, errMsg: String?): Boolean {
        Log.w(TAG, "card reload fail $errcode , $errMsg")
        newCard.setRenderListener(null)
        // The old card becomes the delegate again and the failed card is released.
        if (delegate === newCard) {
          delegate = old
          newCard.destroy()
        }
        return true
      }

      override fun onRenderProgress(): Boolean {
        return true
      }

      // The delegate already points to newCard at this point. Here the old view is replaced by the
      // new one, the old card is destroyed, and each recorded option is replayed in turn.
      override fun onRenderSuccess() {
        Log.d(TAG, "card reload success")
        old.view?.let { removeView(it) }
        addView(newCard.view)
        old.destroy()
        newCard.setRenderListener(null)
        options.cardCallback?.let { newCard.registerMessageCallback(it) }
        options.messageCallback?.let { newCard.setMessageCallback(it) }
        options.blurHandler?.let { newCard.setCardBlurHandler(it) }
        options.autoDestroy?.let { newCard.setAutoDestroy(it) }
        options.lifecycleCallback?.let { newCard.setLifecycleCallback(it) }
        options.manualVisibility?.let { newCard.changeVisibilityManually(it) }
        options.packageListener?.let { newCard.setPackageListener(it) }
        options.refreshable?.let { newCard.setRefreshable(it) }
      }

      override fun onRouter(uri: String?) {
        Log.w(TAG, "onRouter $uri")
      }
    })
    // If a stored configJson parses, it is used as is. If it fails to parse, an empty object is
    // used and update is not added. Without configJson, a new object gets "update" only if it was
    // set. For example, stored {"a":1} gives {"a":1,"engine_change":true}, and no config with
    // update=false gives {"update":false,"engine_change":true}.
    val configJson = (options.configJson?.let {
      runCatching {
        JSONObject(it)
      }.getOrNull() ?: JSONObject()
    } ?: JSONObject().apply { options.update?.let { put("update", it) } }).apply {
      put("engine_change", true)
    }
    newCard.load(uri, configJson.toString())
    // Set before rendering finishes, so calls made during the reload already reach the new card
    // while the old view is still on screen.
    delegate = newCard
  }

  /**
   * When the delegate is already null this returns early, so destroyCallback cannot fire a second
   * time. Only the listener-style options are cleared; configJson, update and refreshable keep
   * their values.
   */
  override fun destroy() {
    if (delegate != null) {
      delegate!!.destroy()
    } else {
      orDefault(Unit)
      return
    }
    delegate = null
    destroyCallback?.onDestroyed(this)
    destroyCallback = null
    options.cardCallback = null
    options.messageCallback = null
    options.blurHandler = null
    options.autoDestroy = null
    options.lifecycleCallback = null
    options.manualVisibility = null
    options.packageListener = null
  }

  /**
   * Logs that the delegate is missing and returns the caller's fallback unchanged. It serves both
   * Unit calls and value getters.
   */
  private fun <T> orDefault(default: T): T {
    Log.w(TAG, "card proxy not init")
    return default
  }

  override fun fold(p0: Boolean) {
    if (delegate != null) {
      delegate!!.fold(p0)
    } else {
      orDefault(Unit)
    }
  }

  override fun getCardState(): Int {
    return if (delegate != null) {
      delegate!!.cardState
    } else {
      orDefault(0)
    }
  }

  override fun getCardViewSnapshot(): Bitmap? {
    // The elvis operator also catches a null returned by a live delegate, which then logs,
    // although the result is the same null.
    return delegate?.cardViewSnapshot ?: orDefault(null)
  }

  override fun getCustomConfig(p0: String?): Any? {
    return delegate?.getCustomConfig(p0) ?: orDefault(null)
  }

  override fun getUri(): String {
    return delegate?.uri ?: orDefault("")
  }

  /**
   * The delegate's view is added only when this layout has no children, so repeated calls do not
   * add it twice. The same check applies even if the delegate's view has since changed.
   */
  override fun getView(): View {
    delegate?.view?.let {
      if (childCount <= 0) {
        addView(it)
      }
    }
    return this
  }

  override fun isDestroyed(): Boolean {
    // Reports true once the delegate has been cleared by destroy.
    return delegate?.isDestroyed ?: orDefault(true)
  }

  override fun isRefreshable(): Boolean {
    // Falls back to the last value passed to setRefreshable, then to true. It never logs.
    return delegate?.isRefreshable ?: options.refreshable ?: true
  }

  override fun onActivityResult(p0: Int, p1: Int, p2: Intent?) {
    if (delegate != null) {
      delegate!!.onActivityResult(p0, p1, p2)
    } else {
      orDefault(Unit)
    }
  }

  override fun onDestroy() {
    if (delegate != null) {
      delegate!!.onDestroy()
    } else {
      orDefault(Unit)
    }
  }

  override fun onHide() {
    if (delegate != null) {
      delegate!!.onHide()
    } else {
      orDefault(Unit)
    }
  }

  override fun onLoadData() {
    if (delegate != null) {
      delegate!!.onLoadData()
    } else {
      orDefault(Unit)
    }
  }

  override fun onRequestPermissionsResult(p0: Int, p1: Array<out String>?, p2: IntArray?) {
    if (delegate != null) {
      delegate!!.onRequestPermissionsResult(p0, p1, p2)
    } else {
      orDefault(Unit)
    }
  }

  override fun onShow() {
    if (delegate != null) {
      delegate!!.onShow()
    } else {
      orDefault(Unit)
    }
  }

  override fun onSubscribe() {
    delegate?.onSubscribe()
  }

  override fun onUnsubscribe() {
    delegate?.onUnsubscribe()
  }

  override fun registerMessageCallback(p0: CardCallback?) {
    if (delegate != null) {
      delegate!!.registerMessageCallback(p0)
    } else {
      orDefault(Unit)
    }
    options.cardCallback = p0

  }

  override fun replyMessage(p0: Int, p1: String?) {
    if (delegate != null) {
      delegate!!.replyMessage(p0, p1)
    } else {
      orDefault(Unit)
    }
  }

  override fun sendMessage(p0: Int, p1: String?) {
    if (delegate != null) {
      delegate!!.sendMessage(p0, p1)
    } else {
      orDefault(Unit)
    }
  }

  override fun setAutoDestroy(p0: Boolean) {
    if (delegate != null) {
      delegate!!.setAutoDestroy(p0)
    } else {
      orDefault(Unit)
    }
    options.autoDestroy = p0

  }

  override fun setCardBlurHandler(p0: BlurInterface?) {
    if (delegate != null) {
      delegate!!.setCardBlurHandler(p0)
    } else {
      orDefault(Unit)
    }
    options.blurHandler = p0
  }

  /**
   * Compares with equals, so passing the current service again does not trigger a reload.
   */
  fun setCardService(cardService: CardService) {
    if (this.cardService != cardService) {
      this.cardService = cardService
      reloadCard()
    }
  }

  override fun setExtras(p0: MutableMap<String, Any>?) {
    delegate?.setExtras(p0)
  }

  override fun setLifecycleCallback(p0: CardLifecycleCallback?) {
    if (delegate != null) {
      delegate!!.setLifecycleCallback(p0)
    } else {
      orDefault(Unit)
    }
    options.lifecycleCallback = p0
  }

  override fun setMessageCallback(p0: CardMessageCallback?) {
    if (delegate != null) {
      delegate!!.setMessageCallback(p0)
    } else {
      orDefault(Unit)
    }
    options.messageCallback = p0

  }

  override fun setPackageListener(p0: PackageListener?) {
    if (delegate != null) {
      delegate!!.setPackageListener(p0)
    } else {
      orDefault(Unit)
    }
    options.packageListener = p0
  }

  override fun setRefreshable(p0: Boolean) {
    if (delegate != null) {
      delegate!!.setRefreshable(p0)
    } else {
      orDefault(Unit)
    }
    options.refreshable = p0
  }

  /**
   * The render listener is not recorded in options, so a card swapped in by reloadCard does not
   * receive it.
   */
  override fun setRenderListener(p0: IRenderListener?) {
    if (delegate != null) {
      delegate!!.setRenderListener(p0)
    } else {
      orDefault(Unit)
    }
  }

  override fun setRenderListenerV1(p0: IRenderListenerV1?) {
    delegate?.setRenderListenerV1(p0)
  }

  override fun setScrollState(p0: Int) {
    if (delegate != null) {
      delegate!!.setScrollState(p0)
    } else {
      orDefault(Unit)
    }
  }

  override fun setStatFieldConfig(p0: StatFieldConfig?) {
    if (delegate != null) {
      delegate!!.setStatFieldConfig(p0)
    } else {
      orDefault(Unit)
    }
  }

  override fun setVisible(p0: Boolean) {
    if (delegate != null) {
      delegate!!.setVisible(p0)
    } else {
      orDefault(Unit)
    }
  }

  /**
   * Returns false without a delegate, and without logging.
   */
  override fun supportLoadData(): Boolean {
    return delegate?.supportLoadData() ?: false
  }

  override fun unregisterMessageCallback() {
    delegate?.let {
      it.unregisterMessageCallback()
    } ?: orDefault(Unit)
    // Clearing the recorded callback keeps a later reload from registering it on the replacement
    // card.
    options.cardCallback = null
  }

  override fun updateViewAlpha(p0: Float) {
    delegate?.updateViewAlpha(p0)
  }

  companion object {
    private const val TAG = "CardImpl"
  }
}
